/*
 * Mutable mirrors of the layout data classes, used for editing. Each constructor copies a data
 * object into state holders: lists go into MutableStateFlows exposed read-only, and single fields
 * into Compose mutable state, so both flow collectors and composables see edits. pack() turns the
 * tree back into plain data. The layout packs its layers and styles, each layer packs its widgets,
 * and buttons add their click events. isModified compares the packed result with the original by
 * data-class equality. New layers, styles and widgets get fresh random UUID strings.
 */
package com.prinetec.layer_controller.observable

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.IntSize
import com.prinetec.layer_controller.data.ControlLayoutData
import com.prinetec.layer_controller.data.JoystickStyleData
import com.prinetec.layer_controller.data.LayerData
import com.prinetec.layer_controller.data.StyleColors
import com.prinetec.layer_controller.data.StyleData
import com.prinetec.layer_controller.data.TextAlignment
import com.prinetec.layer_controller.data.WidgetData
import com.prinetec.layer_controller.data.lang.TranslatableString
import com.prinetec.layer_controller.event.ClickEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import java.util.UUID

/**
 * A random UUID string with dashes, used as the id of each newly created layer, style or widget.
 */
private fun newUuid() = UUID.randomUUID().toString()

/** 可观察的控制布局；[pack] 得到可保存的数据 */
class ObservableControlLayout(data: ControlLayoutData) {
    val info = data.info

    // Layers keep their file order, with index 0 as the top layer; this is why addLayer prepends.
    private val _layers = MutableStateFlow(data.layers.map(::ObservableControlLayer))
    val layers: StateFlow<List<ObservableControlLayer>> = _layers

    private val _styles = MutableStateFlow(data.styles.map(::ObservableButtonStyle))
    val styles: StateFlow<List<ObservableButtonStyle>> = _styles

    /** 布局自己的摇杆样式，null 为使用启动器的 */
    var joystickStyle by mutableStateOf(data.joystickStyle?.let(::ObservableJoystickStyleConfig))

    /** 新的控制层放在最上面 */
    fun addLayer(name: String) = ObservableControlLayer(LayerData(newUuid(), name)).also { layer -> _layers.update { listOf(layer) + it } }

    // These classes do not override equals, so removal takes out this exact instance.
    fun removeLayer(layer: ObservableControlLayer) = _layers.update { it - layer }

    fun addStyle(name: String) = _styles.update { it + ObservableButtonStyle(StyleData(newUuid(), name)) }

    // The copy starts from the packed style, so the colors and radius carry over. It gets a new
    // uuid and the name with " (2)" appended, and widgets that use the source style keep pointing
    // at the source.
    fun copyStyle(style: ObservableButtonStyle) = _styles.update { it + ObservableButtonStyle(style.pack().copy(uuid = newUuid(), name = style.name + " (2)")) }

    fun removeStyle(style: ObservableButtonStyle) = _styles.update { it - style }

    // Reads the current flow values, so the result is a snapshot. A null joystickStyle packs as no
    // joystick style.
    fun pack() = ControlLayoutData(info, layers.value.map { it.pack() }, styles.value.map { it.pack() }, joystickStyle?.pack())

    /** 与 [original] 相比是否有改动 */
    fun isModified(original: ControlLayoutData) = pack() != original
}

/** 可观察的控制层 */
class ObservableControlLayer(data: LayerData) {
    val uuid = data.uuid
    var name by mutableStateOf(data.name)

    /** 只在编辑器中隐藏 */
    var editorHide by mutableStateOf(false)

    /**
     * Every stored text box is wrapped as ObservableTextData, and every normal button as
     * ObservableNormalData below.
     */
    private val _textBoxes = MutableStateFlow(data.textBoxes.map(::ObservableTextData))
    val textBoxes: StateFlow<List<ObservableTextData>> = _textBoxes

    private val _normalButtons = MutableStateFlow(data.normalButtons.map(::ObservableNormalData))
    val normalButtons: StateFlow<List<ObservableNormalData>> = _normalButtons

    /**
     * Because the class hierarchy is sealed, this when covers every case. The widget is appended
     * to the list that matches its subclass.
     */
    fun addWidget(widget: ObservableWidget) = when (widget) {
        is ObservableTextData -> _textBoxes.update { it + widget }
        is ObservableNormalData -> _normalButtons.update { it + widget }
    }

    fun removeWidget(widget: ObservableWidget) {
        // Filters both lists by identity, so callers need not know the widget's kind. A widget
        // that is in neither list leaves both unchanged.
        _textBoxes.update { list -> list.filter { it !== widget } }
        _normalButtons.update { list -> list.filter { it !== widget } }
    }

    /**
     * Button click events come from ObservableNormalData.pack.
     */
    fun pack() = LayerData(uuid, name, textBoxes.value.map { it.pack() }, normalButtons.value.map { it.pack() })
}

/** 控件 */
sealed class ObservableWidget(data: WidgetData) {
    val uuid = data.uuid
    var x by mutableIntStateOf(data.x)
    var y by mutableIntStateOf(data.y)
    var width by mutableFloatStateOf(data.width)
    var height by mutableFloatStateOf(data.height)
    var text by mutableStateOf(data.text)
    var textAlignment by mutableStateOf(data.textAlignment)
    var styleId by mutableStateOf(data.styleId)

    /** 实际绘制的尺寸 */
    var renderSize by mutableStateOf(IntSize.Zero)
        /**
         * Only setInternalRenderSize can change it. It stays zero until measured, and a zero size
         * makes the movable range the whole screen in the position helpers.
         */
        private set

    fun setInternalRenderSize(size: IntSize) {
        renderSize = size
    }

    /**
     * Base packing leaves clickEvents at its default empty list; ObservableNormalData overrides
     * this to add its own events.
     */
    open fun pack() = WidgetData(uuid, x, y, width, height, text, textAlignment, styleId)

    /** 相同内容、新的 uuid 的控件 */
    fun clone(): ObservableWidget = pack().copy(uuid = newUuid()).let { if (this is ObservableTextData) ObservableTextData(it) else ObservableNormalData(it) }
}

/** 文本框 */
class ObservableTextData(data: WidgetData) : ObservableWidget(data)

/** 普通按钮 */
class ObservableNormalData(data: WidgetData) : ObservableWidget(data) {
    /**
     * A runtime press flag that pack never writes out.
     */
    var isPressed by mutableStateOf(false)

    private val _clickEvents = MutableStateFlow(data.clickEvents)
    val clickEvents: StateFlow<List<ClickEvent>> = _clickEvents

    fun addEvent(event: ClickEvent) {
        // An event equal to one already in the list, by data-class equality, is ignored, so the
        // list holds no duplicates.
        _clickEvents.update { if (event in it) it else it + event }
    }

    fun removeEvent(event: ClickEvent) {
        // List minus removes the first equal event; an absent event leaves the list unchanged.
        _clickEvents.update { it - event }
    }

    override fun pack() = super.pack().copy(clickEvents = clickEvents.value)

    companion object {
        // A new button starts in the middle of the movable range (500 per mille on both axes),
        // with the default 50×50 dp size, centered text, no style and no events.
        fun create(text: TranslatableString) = ObservableNormalData(WidgetData(newUuid(), x = 500, y = 500, text = text, textAlignment = TextAlignment.Center))
    }
}

/** 按钮样式 */
class ObservableButtonStyle(data: StyleData) {
    val uuid = data.uuid
    var name by mutableStateOf(data.name)
    var light by mutableStateOf(data.light)
    var dark by mutableStateOf(data.dark)
    var radius by mutableIntStateOf(data.radius)

    fun colors(isDark: Boolean): StyleColors = if (isDark) dark else light

    fun pack() = StyleData(uuid, name, light, dark, radius)
}

/** 摇杆样式 */
class ObservableJoystickStyleConfig(data: JoystickStyleData = DEFAULT) {
    /**
     * Colors are stored as ARGB Longs and turned into Color on load.
     */
    var backgroundColor by mutableStateOf(Color(data.backgroundColor))
    var borderColor by mutableStateOf(Color(data.borderColor))
    var joystickColor by mutableStateOf(Color(data.joystickColor))
    var joystickCanLockColor by mutableStateOf(Color(data.joystickCanLockColor))
    var joystickLockedColor by mutableStateOf(Color(data.joystickLockedColor))
    var lockMarkColor by mutableStateOf(Color(data.lockMarkColor))

    fun pack() = JoystickStyleData(
        backgroundColor.argb(), borderColor.argb(), joystickColor.argb(),
        joystickCanLockColor.argb(), joystickLockedColor.argb(), lockMarkColor.argb()
    )

    /**
     * toArgb returns a signed Int. Widening it to Long and masking with 0xFFFFFFFF keeps the 32
     * ARGB bits as a positive value, so opaque white packs as 0xFFFFFFFF and not -1.
     */
    private fun Color.argb() = toArgb().toLong() and 0xFFFFFFFFL

    companion object {
        /**
         * Used when the constructor gets no data.
         */
        val DEFAULT = JoystickStyleData(0x66000000, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFEB3B, 0xFF4CAF50, 0xFFF44336)
    }
}
