/*
 * Jumps the ScrollState to maxValue, its content's end, without animation.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.ScrollState

/**
 * 滚动至最大值
 */
internal suspend fun scrollToMaxValue(scrollState: ScrollState) {
    scrollState.scrollTo(scrollState.maxValue)
}
