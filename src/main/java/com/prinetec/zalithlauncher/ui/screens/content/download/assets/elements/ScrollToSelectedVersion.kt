/*
 * Scrolls the lazy list so that the first selected version becomes the top item, finding it by its
 * position in versions.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.prinetec.zalithlauncher.game.version.installed.Version

/**
 * 将列表最先选中的版本置顶
 */
suspend fun scrollToSelectedVersion(
    selectedVersions: SnapshotStateList<Version>,
    versions: List<Version>,
    listState: LazyListState
) {
    // With nothing selected, returns without scrolling.
    val firstSelected = selectedVersions.firstOrNull() ?: return
    val index = versions.indexOf(firstSelected)
    // indexOf returns -1 when the version is not in versions, so nothing scrolls.
    if (index >= 0) {
        listState.scrollToItem(index)
    }
}
