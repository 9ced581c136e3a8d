package com.prinetec.layer_controller.observable

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntSize
import com.prinetec.layer_controller.event.ClickEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** 可观察的控制布局 */
class ObservableControlLayout {
    private val _layers = MutableStateFlow<List<ObservableControlLayer>>(emptyList())
    val layers: StateFlow<List<ObservableControlLayer>> = _layers

    private val _styles = MutableStateFlow<List<ObservableButtonStyle>>(emptyList())
    val styles: StateFlow<List<ObservableButtonStyle>> = _styles
}

/** 可观察的控制层 */
class ObservableControlLayer {
    var editorHide by mutableStateOf(false)

    private val _textBoxes = MutableStateFlow<List<ObservableTextData>>(emptyList())
    val textBoxes: StateFlow<List<ObservableTextData>> = _textBoxes

    private val _normalButtons = MutableStateFlow<List<ObservableNormalData>>(emptyList())
    val normalButtons: StateFlow<List<ObservableNormalData>> = _normalButtons
}

/** 控件 */
abstract class ObservableWidget {
    /** 实际绘制的尺寸 */
    private var renderSize by mutableStateOf(IntSize.Zero)

    fun setInternalRenderSize(size: IntSize) {
        renderSize = size
    }
}

/** 文本框 */
class ObservableTextData : ObservableWidget()

/** 普通按钮 */
class ObservableNormalData : ObservableWidget() {
    var isPressed by mutableStateOf(false)

    private val _clickEvents = MutableStateFlow<List<ClickEvent>>(emptyList())
    val clickEvents: StateFlow<List<ClickEvent>> = _clickEvents

    fun removeEvent(event: ClickEvent) {
        _clickEvents.update { it - event }
    }
}

/** 按钮样式 */
class ObservableButtonStyle

/** 摇杆样式 */
class ObservableJoystickStyleConfig {
    var backgroundColor by mutableStateOf(Color.Black)
    var borderColor by mutableStateOf(Color.White)
    var joystickColor by mutableStateOf(Color.White)
    var joystickCanLockColor by mutableStateOf(Color.Yellow)
    var joystickLockedColor by mutableStateOf(Color.Green)
    var lockMarkColor by mutableStateOf(Color.Red)
}
