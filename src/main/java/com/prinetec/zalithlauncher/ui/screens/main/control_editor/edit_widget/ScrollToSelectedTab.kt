/*
 * Animates a pager to the currently selected tab when run as a coroutine body.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToSelectedTab(private val pagerState: PagerState, private val selectedTabIndex: MutableIntState): suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Reads the selected index when invoked, so the latest selection is used.
        pagerState.animateScrollToPage(selectedTabIndex.intValue)
    }
}
