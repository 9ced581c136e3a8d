/*
 * Fades the top and bottom of scrolled content: the content is drawn into an offscreen layer, then
 * gradient rectangles blended with DstIn keep its pixels only as far as the gradient is opaque.
 * The offscreen layer limits that blending to this content rather than what lies behind it.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.unit.dp

/** 在可滚动内容被裁切的上下边缘绘制渐隐 */
fun Modifier.fadeEdge(state: ScrollState): Modifier = this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        drawContent()
        val edge = 24.dp.toPx()
        // Top fade only after scrolling away from the start.
        if (state.value > 0) {
            drawRect(
                brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black), startY = 0f, endY = edge),
                blendMode = BlendMode.DstIn
            )
        }
        // Bottom fade only while more content lies below.
        if (state.value < state.maxValue) {
            drawRect(
                brush = Brush.verticalGradient(listOf(Color.Black, Color.Transparent), startY = size.height - edge, endY = size.height),
                blendMode = BlendMode.DstIn
            )
        }
    }
