package com.prinetec.layer_controller.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import com.prinetec.layer_controller.observable.ObservableButtonStyle
import com.prinetec.layer_controller.observable.ObservableWidget
import com.prinetec.layer_controller.utils.snap.GuideLine
import com.prinetec.layer_controller.utils.snap.SnapMode

/** 绘制一个控件；编辑模式下可点击与拖动 */
@Composable
fun TextButton(
    editMode: Boolean,
    data: ObservableWidget,
    styles: List<ObservableButtonStyle>,
    screenSize: IntSize,
    isDark: Boolean,
    enableSnap: Boolean,
    snapMode: SnapMode,
    localSnapRange: Dp,
    widgetsProvider: () -> List<ObservableWidget>,
    snapThresholdValue: Dp,
    onDraw: (ObservableWidget, List<GuideLine>) -> Unit,
    onCancel: (ObservableWidget) -> Unit,
    isPressed: Boolean,
    onButtonClicked: () -> Unit
) {
    TODO("Control layout editor and the layer_controller model")
}
