/*
 * Suspends while the pager animates to the page index held in the state; the index is read once,
 * at call time.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_joystick

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableIntState

internal suspend fun scrollToSelectedTab(
    pagerState: PagerState,
    selectedTabIndex: MutableIntState
) {
    pagerState.animateScrollToPage(selectedTabIndex.intValue)
}
