/*
 * Serializable model of a control layout file. A layout holds its info, an ordered list of layers
 * (the first is drawn on top), button styles and an optional joystick style. Each layer keeps its
 * widgets as WidgetData in two lists by kind, and a widget points at a StyleData through styleId,
 * which holds a style's uuid. When a layout is loaded, any field that has a default may be missing
 * from the stored data.
 */
package com.prinetec.layer_controller.data

import com.prinetec.layer_controller.data.lang.TranslatableString
import com.prinetec.layer_controller.event.ClickEvent
import kotlinx.serialization.Serializable

/**
 * 控制布局文件的内容：信息、控制层（第一个在最上面）、按钮样式与摇杆样式
 */
@Serializable
data class ControlLayoutData(
    val info: Info,
    val layers: List<LayerData> = emptyList(),
    val styles: List<StyleData> = emptyList(),
    val joystickStyle: JoystickStyleData? = null
) {
    /**
     * Layout metadata; only description may be missing when loading, and it then becomes an empty
     * string.
     */
    @Serializable
    data class Info(val name: String, val author: String, val versionName: String, val description: String = "")
}

/**
 * One control layer, identified by uuid. Text boxes and normal buttons are stored in separate
 * lists, and each list is restored as its own observable kind.
 */
@Serializable
data class LayerData(
    val uuid: String,
    val name: String,
    val textBoxes: List<WidgetData> = emptyList(),
    val normalButtons: List<WidgetData> = emptyList()
)

/**
 * 控件：[x]、[y] 为控件在屏幕可移动范围内的位置（千分比），[width]、[height] 为 dp
 */
@Serializable
data class WidgetData(
    val uuid: String,
    val x: Int = 0,
    val y: Int = 0,
    val width: Float = 50f,
    val height: Float = 50f,
    val text: TranslatableString,
    val textAlignment: TextAlignment = TextAlignment.Center,
    val styleId: String? = null,
    val clickEvents: List<ClickEvent> = emptyList()
)

/** 按钮样式的一组颜色（ARGB） */
@Serializable
data class StyleColors(val background: Long, val content: Long, val pressedBackground: Long)

/** 按钮样式：浅色与深色主题各一组颜色，[radius] 为圆角（dp） */
@Serializable
data class StyleData(
    val uuid: String,
    val name: String,
    val light: StyleColors = StyleColors(0x99FFFFFF, 0xFF000000, 0xCCBDBDBD),
    val dark: StyleColors = StyleColors(0x99000000, 0xFFFFFFFF, 0xCC616161),
    val radius: Int = 8
)

/** 摇杆样式的六种颜色（ARGB） */
@Serializable
data class JoystickStyleData(
    val backgroundColor: Long,
    val borderColor: Long,
    val joystickColor: Long,
    val joystickCanLockColor: Long,
    val joystickLockedColor: Long,
    val lockMarkColor: Long
)
