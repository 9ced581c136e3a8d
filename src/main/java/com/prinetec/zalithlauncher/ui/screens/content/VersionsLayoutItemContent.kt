/*
 * Renders one row of an installed-versions lazy list. The class takes the full version list, the
 * current version and the shared callbacks once, and its invoke operator is then called for each
 * item with that item's scope and index. Each call builds the row modifier, wraps every row action
 * in a remembered Action object, and hands them to VersionItemLayout. The select, rename, copy and
 * delete actions all receive the same versionsOperation state.
 */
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
    private val currentVersion: Version?,
    private val submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    private val navigateToVersions: (Version) -> Unit,
    private val navigateToExport: (Version) -> Unit,
    private val onVersionPinned: () -> Unit,
    private val versionsOperation: MutableState<VersionsOperation>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or this throws IndexOutOfBoundsException.
        val version: Version = items[index]
        // A null currentVersion leaves every row unselected, since each item is a non-null
        // Version.
        val selected: Boolean = version == currentVersion

        // animateItem is a LazyItemScope member, so it can only be reached inside with(scope).
        val modifier = with(scope) {
            Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp)
                .animateItem()
        }

        // Each callback is an Action remembered against what it captures, so VersionItemLayout gets
        // the same instance until a key changes.
        val onSelect = remember(version, currentVersion) { VersionSelectAction(version, currentVersion, versionsOperation) }
        val onSettings = remember(navigateToVersions, version) { VersionNavigateAction(navigateToVersions, version) }
        // Rename, copy and delete are keyed on version alone, so they keep the versionsOperation
        // they were built with.
        val onRename = remember(version) { VersionRenameAction(version, versionsOperation) }
        val onCopy = remember(version) { VersionCopyAction(version, versionsOperation) }
        val onExport = remember(navigateToExport, version) { VersionExportAction(navigateToExport, version) }
        val onDelete = remember(version) { VersionDeleteAction(version, versionsOperation) }

        // submitError and onVersionPinned go through unwrapped, and all rows share the same
        // instances.
        VersionItemLayout(
            version = version,
            selected = selected,
            modifier = modifier,
            submitError = submitError,
            onSelect = onSelect,
            onSettings = onSettings,
            onRename = onRename,
            onCopy = onCopy,
            onExport = onExport,
            onDelete = onDelete,
            onVersionPinned = onVersionPinned
        )
    }
}
