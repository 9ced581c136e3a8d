package com.prinetec.layer_controller.utils

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import com.prinetec.layer_controller.observable.ObservableWidget

/** 控件左上角在屏幕上的像素位置 */
fun getWidgetPosition(widget: ObservableWidget, renderSize: IntSize, screenSize: IntSize): Offset {
    TODO("Control layout editor and the layer_controller model")
}
