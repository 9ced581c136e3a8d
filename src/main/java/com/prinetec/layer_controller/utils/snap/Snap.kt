/*
 * Works out where a dragged widget should snap and which guide lines to draw. Candidate lines come
 * from the other widgets' edges and centers and, in full-screen mode, from the screen's own edges
 * and center.
 */
package com.prinetec.layer_controller.utils.snap

/** 辅助线方向 */
enum class LineDirection { Vertical, Horizontal }

/** 拖动控件时显示的辅助线，[coordinate] 为像素坐标 */
data class GuideLine(val direction: LineDirection, val coordinate: Float)

/** 边距对齐模式：全屏或局部 */
enum class SnapMode { FullScreen, Local }

/**
 * 拖动中的控件与其他控件（全屏模式下还有屏幕）的边与中线对齐：相距不到 [threshold] 像素时吸附，
 * 并返回对齐处的辅助线。局部模式只考虑与控件相距 [localRange] 像素以内的控件
 */
fun snapPosition(
    position: androidx.compose.ui.geometry.Offset,
    size: androidx.compose.ui.unit.IntSize,
    screenSize: androidx.compose.ui.unit.IntSize,
    others: List<com.prinetec.layer_controller.observable.ObservableWidget>,
    mode: SnapMode,
    localRange: Float,
    threshold: Float
): Pair<androidx.compose.ui.geometry.Offset, List<GuideLine>> {
    // In local mode a widget is kept only if the dragged widget's top-left comes within localRange
    // pixels of overlapping it on both axes. Full-screen mode keeps every other widget.
    val targets = others.map { it to com.prinetec.layer_controller.utils.getWidgetPosition(it, it.renderSize, screenSize) }
        .filter { (other, pos) ->
            mode == SnapMode.FullScreen || (pos.x - size.width - localRange < position.x && position.x < pos.x + other.renderSize.width + localRange &&
                pos.y - size.height - localRange < position.y && position.y < pos.y + other.renderSize.height + localRange)
        }
    // Each target adds its left edge, center and right edge. Full-screen mode also adds 0, half
    // the width and the full width.
    val xs = targets.flatMap { (o, p) -> listOf(p.x, p.x + o.renderSize.width / 2f, p.x + o.renderSize.width) } +
        (if (mode == SnapMode.FullScreen) listOf(0f, screenSize.width / 2f, screenSize.width.toFloat()) else emptyList())
    val ys = targets.flatMap { (o, p) -> listOf(p.y, p.y + o.renderSize.height / 2f, p.y + o.renderSize.height) } +
        (if (mode == SnapMode.FullScreen) listOf(0f, screenSize.height / 2f, screenSize.height.toFloat()) else emptyList())

    /** 控件的起边、中线、末边中离某条目标线最近的一对，距离在阈值内才吸附 */
    fun nearest(start: Float, length: Int, lines: List<Float>): Pair<Float, Float>? =
        listOf(0f, length / 2f, length.toFloat()).flatMap { edge -> lines.map { line -> (line - (start + edge)) to line } }
            .filter { kotlin.math.abs(it.first) <= threshold }.minByOrNull { kotlin.math.abs(it.first) }
    // Each axis snaps on its own. Example with threshold 10: a widget at x 95 with width 50 near a
    // line at 100 has edges at 95, 120 and 145; the start edge is 5 away, so x becomes 100 and a
    // vertical line at 100 is returned.
    val snapX = nearest(position.x, size.width, xs)
    val snapY = nearest(position.y, size.height, ys)
    // An axis with no match inside the threshold keeps its position and adds no line.
    return androidx.compose.ui.geometry.Offset(position.x + (snapX?.first ?: 0f), position.y + (snapY?.first ?: 0f)) to
        listOfNotNull(snapX?.let { GuideLine(LineDirection.Vertical, it.second) }, snapY?.let { GuideLine(LineDirection.Horizontal, it.second) })
}
