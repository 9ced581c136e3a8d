/*
 * A folder browser shown as a card: internalPath holds the folder being viewed, and the
 * LaunchedEffect reloads the shared files list whenever that path changes or refreshFiles is
 * flipped. Clicking a folder row, or the back-to-parent row, changes internalPath. The import
 * button opens the system document picker, and deletion goes through a confirmation dialog. Both
 * import and deletion run on the IO dispatcher in the caller's scope and flip refreshFiles so the
 * list reloads afterwards.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File

/**
 * 浏览文件夹：文件夹在前，按名称排序；可进入子文件夹、返回上级、删除，以及导入用户选择的文件
 */
@Composable
fun OpenFolderLayer(
    operation: OpenFolderOperation.OpenFolder,
    onClose: () -> Unit,
    scope: CoroutineScope,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val files = remember { mutableStateListOf<File>() }
    // Keyed on operation, so a new operation resets the view to its initialPath; the other states
    // have no key and keep their values across such a change.
    val internalPath = remember(operation) { mutableStateOf<File?>(operation.initialPath) }
    val refreshFiles = remember { mutableStateOf(false) }
    val deleteFile = remember { mutableStateOf<File?>(null) }
    val deleteJob = remember { mutableStateOf<Job?>(null) }
    // Either key changing cancels the running load and starts a new one; refreshFiles carries no
    // meaning in its true or false value, only in the fact that it flipped.
    LaunchedEffect(internalPath.value, refreshFiles.value) { loadSortedFiles(files, internalPath) }

    // stringResource can only be called during composition, so both strings are resolved here for
    // the picker callback and the IO coroutine, which run outside it.
    val errorMessage = stringResource(R.string.files_importing)
    val errorTitle = stringResource(R.string.generic_error)
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        val target = internalPath.value ?: return@rememberLauncherForActivityResult
        scope.launch(Dispatchers.IO) {
            // The refresh lambda flips the flag, which re-triggers the LaunchedEffect above so
            // newly imported files appear.
            importFiles(uris, { refreshFiles.value = !refreshFiles.value }, context, target, {}, errorMessage, errorTitle)
        }
    }

    Card(modifier = modifier) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // With a null path the header shows an empty string.
            MarqueeText(text = internalPath.value?.absolutePath.orEmpty(), style = MaterialTheme.typography.labelMedium)
            // The weight without fill lets the list shrink to its content but never take more than
            // the space left, so the button row stays visible inside the card.
            LazyColumn(modifier = Modifier.weight(1f, fill = false)) {
                // The parent row only appears below the starting folder, so this row never leads
                // above initialPath; for example, with initialPath /a, viewing /a/b shows it and
                // viewing /a does not.
                if (internalPath.value != operation.initialPath) item {
                    Text(
                        text = stringResource(R.string.files_back_to_parent),
                        modifier = Modifier.clickable { internalPath.value = internalPath.value?.parentFile }.padding(vertical = 6.dp)
                    )
                }
                // Rows are keyed by each file's path, so a row keeps its identity when the list
                // reloads in a new order.
                items(count = files.size, key = ItemKeyLookup({ (it as File).path }, files), contentType = ItemContentTypeLookup(NullItemKey, files)) { index ->
                    val file = files[index]
                    // Only directories react to clicks, and setting internalPath starts a reload
                    // through the LaunchedEffect.
                    Row(modifier = Modifier.clickable(enabled = file.isDirectory) { internalPath.value = file }) {
                        OpenFolderItem(index, files, deleteFile)
                    }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { picker.launch(arrayOf("*/*")) }, content = ComposableSingletonsOpenFolderKt.importTextLambda)
                FilledTonalButton(onClick = onClose, content = ComposableSingletonsOpenFolderKt.closeTextLambda)
            }
        }
    }

    // Shown while deleteFile is non-null; confirming clears it first so the dialog closes, then
    // starts the deletion and keeps its Job in deleteJob.
    deleteFile.value?.let { file ->
        SimpleAlertDialog(
            title = stringResource(R.string.files_delete_file),
            text = file.name,
            onConfirm = {
                deleteFile.value = null
                deleteJob.value = scope.launch(Dispatchers.IO) { deleteFileAndRefresh(file, refreshFiles, deleteJob) }
            },
            onCancel = { deleteFile.value = null }
        )
    }
}

/** 文件夹中的一项：名称、大小与删除按钮 */
@Composable
fun FileItem(modifier: Modifier = Modifier, file: File, onDelete: () -> Unit) {
    Row(modifier = modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            // A trailing slash marks directories.
            MarqueeText(text = if (file.isDirectory) "${file.name}/" else file.name)
            // The size is only shown for regular files, as a raw byte count; 2048 bytes shows as
            // "2048 B".
            if (file.isFile) Text(text = "${file.length()} B", style = MaterialTheme.typography.labelSmall)
        }
        IconButton(onClick = onDelete, content = ComposableSingletonsOpenFolderKt.deleteIconLambda)
    }
}
