/*
 * List rows for game directories and installed versions, both built on SelectableRow, which
 * highlights the selected row and makes the whole row clickable. Each row keeps its own expanded
 * flag for its overflow menu and closes the menu before running the chosen callback.
 * VersionItemLayout toggles pinning itself through VersionsManager and reports failures through
 * submitError. Every other action is handed back to the caller.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.path.GamePath
import com.prinetec.zalithlauncher.game.path.GamePathManager
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel

/** 一行列表项：选中时高亮，点击调用 [onClick] */
@Composable
private fun SelectableRow(selected: Boolean, onClick: () -> Unit, modifier: Modifier, content: @Composable RowScope.() -> Unit) {
    // Clipping before clickable makes the ripple follow the large rounded shape.
    Surface(
        modifier = modifier.clip(MaterialTheme.shapes.large).clickable(onClick = onClick),
        color = if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface
    ) {
        // The caller's RowScope content is passed straight through, so callers can use weight
        // inside it.
        Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically, content = content)
    }
}

/** 游戏目录：默认目录之外可以改名与删除 */
@Composable
fun GamePathItemLayout(
    pathItem: GamePath,
    isCurrent: Boolean,
    onClick: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit
) {
    SelectableRow(isCurrent, onClick, Modifier.fillMaxWidth()) {
        // Weight 1 lets the text take the remaining width, which pushes the menu button to the end
        // of the row.
        Column(modifier = Modifier.weight(1f)) {
            MarqueeText(text = pathItem.title, style = MaterialTheme.typography.titleSmall)
            // StartEllipsis trims from the front, so the end of a long path stays visible.
            Text(text = pathItem.path, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.StartEllipsis)
        }
        // The directory with DEFAULT_ID gets no menu, so it can't be renamed or deleted from this
        // row.
        if (pathItem.id != GamePathManager.DEFAULT_ID) {
            // The menu state is remembered per row and exists only for rows that show a menu.
            var expanded by remember { mutableStateOf(false) }
            Box {
                IconButton(onClick = { expanded = true }, content = smallMoreIcon)
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    // The menu is closed before the callback runs, so it doesn't stay open behind
                    // whatever onRename or onDelete shows.
                    DropdownMenuItem(text = renameText, leadingIcon = renameIcon, onClick = { expanded = false; onRename() })
                    DropdownMenuItem(text = deleteText, leadingIcon = deleteIcon, onClick = { expanded = false; onDelete() })
                }
            }
        }
    }
}

/** 一个版本：点击设为当前版本；可置顶、打开设置，更多菜单中改名、复制、导出、删除 */
@Composable
fun VersionItemLayout(
    version: Version,
    selected: Boolean,
    modifier: Modifier = Modifier,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    onSelect: () -> Unit,
    onSettings: () -> Unit,
    onRename: () -> Unit,
    onCopy: () -> Unit,
    onExport: () -> Unit,
    onDelete: () -> Unit,
    onVersionPinned: () -> Unit
) {
    // The string is resolved during composition because stringResource can't be called inside the
    // onClick lambda below.
    val pinFailed = stringResource(R.string.versions_manage_task_error)
    SelectableRow(selected, onSelect, modifier) {
        RadioButton(selected = selected, onClick = onSelect)
        Column(modifier = Modifier.weight(1f)) {
            MarqueeText(text = version.getVersionName(), style = MaterialTheme.typography.titleSmall)
            // An invalid version shows an error line, and the code below also hides its settings
            // button and its export entry.
            if (!version.isValid()) Text(text = stringResource(R.string.versions_manage_invalid), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
        }
        // The pin button flips the current pinned flag, and any exception becomes an error message
        // titled with pinFailed. onVersionPinned runs only on success, so the caller can reload
        // the list then.
        IconButton(onClick = {
            runCatching { VersionsManager.setPinned(version, !version.isPinned) }
                .onSuccess { onVersionPinned() }
                .onFailure { submitError(ErrorViewModel.ThrowableMessage(pinFailed, it.getMessageOrToString())) }
        }) { pinIcon(version.isPinned) }
        // The settings button is shown only for versions whose isValid() is true.
        if (version.isValid()) IconButton(onClick = onSettings, content = settingsIcon)
        var expanded by remember { mutableStateOf(false) }
        Box {
            IconButton(onClick = { expanded = true }, content = moreIcon)
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                DropdownMenuItem(text = renameMenuText, leadingIcon = renameMenuIcon, onClick = { expanded = false; onRename() })
                DropdownMenuItem(text = copyMenuText, leadingIcon = copyMenuIcon, onClick = { expanded = false; onCopy() })
                // Export is offered only for valid versions; rename, copy and delete are always
                // listed.
                if (version.isValid()) DropdownMenuItem(text = exportMenuText, leadingIcon = exportMenuIcon, onClick = { expanded = false; onExport() })
                DropdownMenuItem(text = deleteMenuText, leadingIcon = deleteMenuIcon, onClick = { expanded = false; onDelete() })
            }
        }
    }
}
