/*
 * Stacks children in a column where each item wrapped by the scope gets its own animated vertical
 * offset, driven by one shared visibility flag, with later items getting larger offsets.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.utils.animation.swapAnimateDpAsState

/**
 * 子项依次滑入的列
 */
class AnimatedColumnScope(private val isVisible: Boolean) {
    /**
     * Counts AnimatedItem calls in order; a new scope is built each time the column's content
     * runs, so numbering restarts at zero, e.g. the third item targets 40 + 20 × 2 = 80 dp.
     */
    private var index = 0

    /** [content] 得到该项当前的纵向偏移，靠后的项偏移更大 */
    @Composable
    fun AnimatedItem(content: @Composable (Dp) -> Unit) {
        val offset by swapAnimateDpAsState(
            targetValue = (40 + 20 * index++).dp,
            swapIn = isVisible,
            isHorizontal = false
        )
        content(offset)
    }
}

@Composable
fun AnimatedColumn(
    modifier: Modifier = Modifier,
    isVisible: Boolean,
    content: @Composable AnimatedColumnScope.(ColumnScope) -> Unit
) {
    Column(modifier = modifier) {
        AnimatedColumnScope(isVisible).content(this)
    }
}
