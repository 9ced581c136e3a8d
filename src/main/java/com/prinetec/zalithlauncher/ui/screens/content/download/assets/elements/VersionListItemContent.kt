/*
 * Builds one row of the version list for each index: it reads the Version at that index and shows
 * it as a SelectVersionListItem whose selected state comes from selectedVersions.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.prinetec.zalithlauncher.game.version.installed.Version

/**
 * 版本列表的 Item构建
 */
class VersionListItemContent(
    private val items: List<Version>,
    private val selectedVersions: List<Version>,
    private val onVersionSelected: (Version) -> Unit,
    private val onVersionUnSelected: (Version) -> Unit
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items.
        val version = items[index]
        // contains checks selection by equality, and both callbacks capture this row's version, so
        // a toggle reports the Version shown here.
        SelectVersionListItem(
            modifier = Modifier.fillMaxWidth(),
            version = version,
            selected = selectedVersions.contains(version),
            onSelected = { onVersionSelected(version) },
            onUnSelected = { onVersionUnSelected(version) }
        )
    }

}
