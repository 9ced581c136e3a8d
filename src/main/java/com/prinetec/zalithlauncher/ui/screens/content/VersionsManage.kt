/*
 * Manages game folders and the versions in the current folder. The left column lists folders from
 * GamePathManager with add and cleanup buttons, and the right column lists versions from
 * VersionsManager or shows an empty message. Rows and dialogs communicate through two operation
 * states: a row sets pathOperation or versionsOperation, the matching dialog below appears, and
 * confirming resets the state to None before starting the work through attempt. attempt runs each
 * task in the screen's coroutine scope and reports any failure through submitError under one
 * shared title. Versions are rescanned each time the screen enters composition.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.path.GamePathManager
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.game.version.installed.cleanupGameFiles
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import com.prinetec.zalithlauncher.ui.components.SimpleEditDialog
import com.prinetec.zalithlauncher.ui.screens.content.elements.GamePathOperation
import com.prinetec.zalithlauncher.ui.screens.content.elements.VersionsOperation
import com.prinetec.zalithlauncher.ui.screens.content.elements.cancelButtonContent
import com.prinetec.zalithlauncher.ui.screens.content.elements.cleanupMessage
import com.prinetec.zalithlauncher.ui.screens.content.elements.gamePathEditTitle
import com.prinetec.zalithlauncher.ui.screens.content.elements.warningTitle
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import kotlinx.coroutines.launch
import java.io.File

/**
 * 版本管理：左侧为游戏目录，右侧为当前目录中的版本
 */
@Composable
fun VersionsManageScreen(
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    navigateToVersions: (Version) -> Unit,
    navigateToExport: (Version) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // These are the values read during this composition; the add dialog checks for duplicates
    // against this paths list.
    val paths = GamePathManager.gamePaths.value
    val versions = VersionsManager.versions.value
    var pathOperation by remember { mutableStateOf<GamePathOperation>(GamePathOperation.None) }
    // Kept as a state holder rather than a delegated var so the holder itself can be handed to the
    // version rows; the dialog at the end reads its value.
    val versionsOperation = remember { mutableStateOf<VersionsOperation>(VersionsOperation.None) }
    var cleanup by remember { mutableStateOf(false) }
    // Resolved during composition because the failure handler runs inside a coroutine, where a
    // composable call such as stringResource is not available.
    val failed = stringResource(R.string.versions_manage_task_error)
    // 打开时重新扫描，在启动器之外加入的版本也会列出
    LaunchedEffect(Unit) { VersionsManager.refresh() }
    // Each call starts an independent coroutine, so confirmed tasks can overlap, and leaving the
    // screen cancels the remembered scope with any unfinished task; a failure becomes an error
    // with the shared title and the exception's message or text.
    fun attempt(block: suspend () -> Unit) = scope.launch {
        runCatching { block() }.onFailure { submitError(ErrorViewModel.ThrowableMessage(failed, it.getMessageOrToString())) }
    }

    Row(modifier = Modifier.fillMaxSize().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Column(modifier = Modifier.fillMaxWidth(0.35f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The callback given here only writes pathOperation, which the when block below turns
            // into the matching dialog.
            val content = LeftMenuItemContent(paths, GamePathManager.isRefreshing.value, context, { pathOperation = it }, GamePathManager.currentPath)
            LazyColumn(modifier = Modifier.weight(1f)) {
                // The key lambda picks each path's id, so a row keeps its identity when the list
                // reorders.
                items(paths.size, key = LeftMenuItemKey({ it.id }, paths), contentType = LeftMenuItemContentType(leftMenuItemDefaultKey, paths)) { content(this, it) }
            }
            Button(onClick = { pathOperation = GamePathOperation.AddNewPath }, modifier = Modifier.fillMaxWidth(), content = `ComposableSingletons$VersionsManageScreenKt`.addNewPathText)
            FilledTonalButton(onClick = { cleanup = true }, modifier = Modifier.fillMaxWidth(), content = `ComposableSingletons$VersionsManageScreenKt`.cleanupText)
        }
        // With no versions, only the message is laid out and the version list with its weight is
        // skipped.
        if (versions.isEmpty()) {
            Text(stringResource(R.string.versions_manage_no_versions))
        } else {
            // One row action is given an empty lambda, so that action does nothing on this screen.
            val content = VersionsLayoutItemContent(versions, VersionsManager.currentVersion.value, submitError, navigateToVersions, navigateToExport, {}, versionsOperation)
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Rows are keyed by version name, so names have to be distinct within the list.
                items(versions.size, key = VersionsItemKey({ it.getVersionName() }, versions), contentType = VersionsItemContentType(versionsItemDefaultKey, versions)) { content(this, it) }
            }
        }
    }

    // Copying pathOperation into a local val lets the RenamePath and DeletePath branches
    // smart-cast it and read item.
    when (val operation = pathOperation) {
        GamePathOperation.None -> {}
        GamePathOperation.AddNewPath -> {
            // These remembers exist only while this branch is composed, so each time the add
            // dialog opens both fields start empty.
            var title by remember { mutableStateOf("") }
            var path by remember { mutableStateOf("") }
            AlertDialog(
                onDismissRequest = { pathOperation = GamePathOperation.None },
                title = { Text(stringResource(R.string.versions_manage_game_path_add_new)) },
                text = {
                    Column {
                        OutlinedTextField(value = title, onValueChange = { title = it }, placeholder = gamePathEditTitle, singleLine = true)
                        OutlinedTextField(value = path, onValueChange = { path = it }, placeholder = { Text(stringResource(R.string.files_current_path)) }, singleLine = true)
                    }
                },
                confirmButton = {
                    Button(
                        onClick = { pathOperation = GamePathOperation.None; attempt { GamePathManager.addNewPath(title.trim(), File(path.trim()).absolutePath) } },
                        enabled = title.isNotBlank() && path.isNotBlank() && paths.none { it.path == File(path.trim()).absolutePath }
                    ) { Text(stringResource(R.string.generic_confirm)) }
                },
                dismissButton = { FilledTonalButton(onClick = { pathOperation = GamePathOperation.None }, content = cancelButtonContent) }
            )
        }
        is GamePathOperation.RenamePath -> {
            // Keyed on operation, so renaming a different path starts from that path's current
            // title.
            var title by remember(operation) { mutableStateOf(operation.item.title) }
            AlertDialog(
                onDismissRequest = { pathOperation = GamePathOperation.None },
                title = gamePathEditTitle,
                text = { OutlinedTextField(value = title, onValueChange = { title = it }, singleLine = true) },
                confirmButton = {
                    Button(onClick = { pathOperation = GamePathOperation.None; attempt { GamePathManager.modifyTitle(operation.item, title.trim()) } }, enabled = title.isNotBlank()) {
                        Text(stringResource(R.string.generic_confirm))
                    }
                },
                dismissButton = { FilledTonalButton(onClick = { pathOperation = GamePathOperation.None }, content = cancelButtonContent) }
            )
        }
        is GamePathOperation.DeletePath -> SimpleAlertDialog(
            title = stringResource(R.string.versions_manage_game_path_delete_title),
            text = stringResource(R.string.versions_manage_game_path_delete_message, operation.item.title),
            onConfirm = { pathOperation = GamePathOperation.None; attempt { GamePathManager.removePath(operation.item) } },
            onCancel = { pathOperation = GamePathOperation.None }
        )
    }

    // The local attempt is passed by reference; the Job it returns is dropped because the
    // parameter expects Unit.
    VersionsOperationDialog(versionsOperation.value, { versionsOperation.value = VersionsOperation.None }, ::attempt)

    if (cleanup) {
        AlertDialog(
            onDismissRequest = { cleanup = false },
            title = warningTitle,
            text = { Column(content = { cleanupMessage() }) },
            confirmButton = {
                Button(onClick = {
                    cleanup = false
                    attempt { cleanupGameFiles(VersionsManager.versionsHome.parentFile!!, VersionsManager.versions.value) }
                }) { Text(stringResource(R.string.versions_manage_cleanup)) }
            },
            dismissButton = { FilledTonalButton(onClick = { cleanup = false }, content = cancelButtonContent) }
        )
    }
}

/** 改名、复制、删除版本的对话框 */
@Composable
internal fun VersionsOperationDialog(operation: VersionsOperation, dismiss: () -> Unit, attempt: (suspend () -> Unit) -> Unit) {
    // Rename and Copy share one edit dialog and Delete and InvalidDelete share one confirm dialog;
    // None and any other operation show nothing.
    when (operation) {
        is VersionsOperation.Rename, is VersionsOperation.Copy -> {
            // The safe cast yields the Rename version; otherwise the branch guarantees Copy, so
            // the hard cast cannot fail.
            val version = (operation as? VersionsOperation.Rename)?.version ?: (operation as VersionsOperation.Copy).version
            val rename = operation is VersionsOperation.Rename
            // Both states are keyed on operation, so a new rename or copy starts from that
            // version's name with typed reset to false.
            var name by remember(operation) { mutableStateOf(version.getVersionName()) }
            var typed by remember(operation) { mutableStateOf(false) }
            SimpleEditDialog(
                title = stringResource(if (rename) R.string.versions_manage_rename_version else R.string.versions_manage_copy_version),
                value = name,
                onValueChange = { name = it; typed = true },
                // 改名时版本自己的名字在用户输入之前不算重名
                error = VersionsManager.versionNameError(name)?.takeIf { !rename || typed }?.let { stringResource(it) },
                onConfirm = {
                    dismiss()
                    attempt { if (rename) VersionsManager.renameVersion(version, name.trim()) else VersionsManager.copyVersion(version, name.trim()) }
                },
                onDismissRequest = dismiss
            )
        }
        is VersionsOperation.Delete, is VersionsOperation.InvalidDelete -> {
            // InvalidDelete only changes the message text; both cases close the dialog and then
            // delete the version the same way.
            val version = (operation as? VersionsOperation.Delete)?.version ?: (operation as VersionsOperation.InvalidDelete).version
            SimpleAlertDialog(
                title = stringResource(R.string.versions_manage_delete_version),
                text = stringResource(
                    if (operation is VersionsOperation.Delete) R.string.versions_manage_delete_version_tip_hint1 else R.string.versions_manage_delete_version_tip_invalid,
                    version.getVersionName()
                ),
                onConfirm = { dismiss(); attempt { VersionsManager.deleteVersion(version) } },
                onCancel = dismiss
            )
        }
        else -> {}
    }
}
