package com.prinetec.layer_controller.utils.snap

/** 辅助线方向 */
enum class LineDirection { Vertical, Horizontal }

/** 拖动控件时显示的辅助线，[coordinate] 为像素坐标 */
data class GuideLine(val direction: LineDirection, val coordinate: Float)

/** 边距对齐模式：全屏或局部 */
enum class SnapMode { FullScreen, Local }
