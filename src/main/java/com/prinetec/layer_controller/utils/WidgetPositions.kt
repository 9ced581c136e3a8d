/*
 * Converts between a widget's stored per-mille position and the pixel position of its top-left
 * corner. The position is measured within the screen size minus the widget size, so 1000 places
 * the widget flush with the right or bottom edge.
 */
package com.prinetec.layer_controller.utils

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import com.prinetec.layer_controller.observable.ObservableWidget

/** 控件左上角在屏幕上的像素位置：x、y 为控件可移动范围（屏幕减去控件尺寸）内的千分比 */
fun getWidgetPosition(widget: ObservableWidget, renderSize: IntSize, screenSize: IntSize): Offset = Offset(
    x = (screenSize.width - renderSize.width).coerceAtLeast(0) * widget.x / 1000f,
    y = (screenSize.height - renderSize.height).coerceAtLeast(0) * widget.y / 1000f
)

/** 把像素位置写回控件的千分比位置 */
fun setWidgetPosition(widget: ObservableWidget, position: Offset, screenSize: IntSize) {
    // The range is at least 1, which avoids dividing by zero. For example, with a 1000 px wide
    // screen and a 200 px widget, a pixel x of 400 gives 400 / 800 × 1000 = 500.
    val rangeX = (screenSize.width - widget.renderSize.width).coerceAtLeast(1)
    val rangeY = (screenSize.height - widget.renderSize.height).coerceAtLeast(1)
    widget.x = (position.x / rangeX * 1000).toInt().coerceIn(0, 1000)
    widget.y = (position.y / rangeY * 1000).toInt().coerceIn(0, 1000)
}
