package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.ui.screens.content.elements.VersionsOperation
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.ui.screens.content.elements.VersionItemLayout

class VersionsLayoutItemContent (
    private val items: List<Version>,
    private val currentVersion: Version,
    private val submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    private val navigateToVersions: (Version) -> Unit,
    private val navigateToExport: (Version) -> Unit,
    private val onVersionPinned: () -> Unit,
    private val versionsOperation: MutableState<VersionsOperation>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be within items, or this throws IndexOutOfBoundsException.
        val version: Version = items[index]
        val selected: Boolean = version == currentVersion

        // animateItem is only available inside a LazyItemScope, so the modifier is built with the
        // passed scope as receiver.
        val modifier = with(scope) {
            Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp)
                .animateItem()
        }

        // currentVersion is a key because the Edit operation captures it; without it, a stale
        // current version would be recorded after a switch.
        val onEditVersion = remember(version, currentVersion) { {
            versionsOperation.value = VersionsOperation.Edit(version, currentVersion)
        }}
        // Each callback is remembered against what it captures, so VersionItemLayout gets the same
        // lambda instance until a key changes.
        val onOpenManage = remember(navigateToVersions, version) { {
            navigateToVersions(version)
        }}
        val onTransfer = remember(version) { {
            versionsOperation.value = VersionsOperation.Transfer(version)
        }}
        val onRenameSingle = remember(version) { {
            versionsOperation.value = VersionsOperation.Rename(version)
        }}
        val onExport = remember(navigateToExport, version) { {
            navigateToExport(version)
        }}
        val onEditInfo = remember(version) { {
            versionsOperation.value = VersionsOperation.EditInfo(version)
        }}

        VersionItemLayout(
            version = version,
            selected = selected,
            modifier = modifier,
            submitError = submitError,
            onEditVersion = onEditVersion,
            onOpenManage = onOpenManage,
            onTransfer = onTransfer,
            onRenameSingle = onRenameSingle,
            onExport = onExport,
            onEditInfo = onEditInfo,
            onVersionPinned = onVersionPinned
        )
    }
}
