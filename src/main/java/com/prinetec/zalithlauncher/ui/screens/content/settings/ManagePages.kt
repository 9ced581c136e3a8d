/*
 * Two settings pages, one for Java runtimes and one for control layouts. Each page keeps a refresh
 * counter that keys the remembered list, so any action that changes files increments it and the
 * list is read again. JavaRuntimesScreen imports a zip chosen in the system document picker and
 * removes runtimes, running the file work on Dispatchers.IO in a composition-scoped coroutine.
 * ControlLayoutsScreen runs its ControlLayouts calls synchronously through attempt, which records
 * any error text and refreshes. Both pages draw rows with ManageItem and confirm deletion with
 * SimpleAlertDialog, driven by a nullable deleting state.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.material3.RadioButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.game.control.ControlLayoutFile
import com.prinetec.zalithlauncher.game.control.ControlLayoutInfo
import com.prinetec.zalithlauncher.game.control.ControlLayouts
import com.prinetec.zalithlauncher.game.multirt.Runtime
import com.prinetec.zalithlauncher.game.multirt.RuntimesManager
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import com.prinetec.zalithlauncher.ui.screens.content.settings.`ComposableSingletons$ControlManageScreenKt` as ControlManage
import com.prinetec.zalithlauncher.ui.screens.content.settings.`ComposableSingletons$JavaManageScreenKt` as JavaManage

/** 一行：标题、说明与右侧的按钮 */
@Composable
private fun ManageItem(title: String, lines: List<String>, onClick: (() -> Unit)? = null, actions: @Composable () -> Unit) {
    // Clickable is added only when onClick is given, so rows without an action show no ripple.
    Card(modifier = Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                MarqueeText(text = title, style = MaterialTheme.typography.titleSmall)
                // Each entry in lines becomes its own small label under the title.
                lines.forEach { Text(text = it, style = MaterialTheme.typography.labelSmall) }
            }
            // The actions sit at the row's end, after the weighted text column.
            actions()
        }
    }
}

/** Java 运行时：列出已安装的运行时，导入 zip 包，删除 */
@Composable
fun JavaRuntimesScreen() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var refresh by remember { mutableIntStateOf(0) }
    // Keyed on refresh, so incrementing the counter makes getRuntimes run again on the next
    // composition.
    val runtimes = remember(refresh) { RuntimesManager.getRuntimes() }
    // Holds the last import error text, and null hides it. A later successful import sets it back
    // to null.
    var message by remember { mutableStateOf<String?>(null) }
    var deleting by remember { mutableStateOf<Runtime?>(null) }
    val importFailed = stringResource(R.string.multirt_runtime_import_failed)
    // uri is null when the user closes the picker without choosing, and nothing happens then.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // The import runs on the IO dispatcher. On success exceptionOrNull is null, which
            // clears the message. On failure the message is the import_failed text, a newline, and
            // the exception's message text.
            message = runCatching { withContext(Dispatchers.IO) { RuntimesManager.importRuntime(context, uri) } }
                .exceptionOrNull()?.let { importFailed + "\n" + it.getMessageOrToString() }
            // The list is refreshed after both success and failure, because a failed import may
            // still have changed the runtime folder's contents.
            refresh++
        }
    }

    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The picker only offers documents with the application/zip MIME type.
        Button(onClick = { picker.launch(arrayOf("application/zip")) }) { Text(text = stringResource(R.string.generic_import)) }
        message?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        runtimes.forEach { runtime ->
            val lines = if (runtime.versionString == null) {
                // A runtime without a version string is shown with a single corrupt line instead
                // of version details.
                listOf(stringResource(R.string.multirt_runtime_corrupt))
            } else {
                // listOfNotNull drops the incompatible-architecture line when the runtime is
                // compatible. A null arch is shown as empty text.
                listOfNotNull(
                    stringResource(R.string.multirt_runtime_version_name, runtime.versionString),
                    stringResource(R.string.multirt_runtime_version_arch, runtime.arch.orEmpty()),
                    if (runtime.isCompatible) null else stringResource(R.string.multirt_runtime_incompatible_arch)
                )
            }
            // The delete button only records the runtime; the dialog below asks for confirmation
            // before anything is removed.
            ManageItem(runtime.name, lines) {
                IconButton(onClick = { deleting = runtime }, content = JavaManage.deleteIcon)
            }
        }
    }

    // The dialog is shown while deleting is set. Confirming clears deleting before the removal
    // starts, so the dialog closes at once.
    deleting?.let { runtime ->
        SimpleAlertDialog(
            title = runtime.name,
            text = stringResource(R.string.multirt_runtime_delete_message),
            onConfirm = {
                deleting = null
                scope.launch {
                    // Removal runs on the IO dispatcher, and the list refreshes once it returns.
                    withContext(Dispatchers.IO) { RuntimesManager.removeRuntime(runtime.name) }
                    refresh++
                }
            },
            onCancel = { deleting = null }
        )
    }
}

/** 名称、作者与版本名的表单，用于新建布局与编辑布局信息 */
@Composable
private fun LayoutInfoForm(initial: ControlLayoutInfo, confirm: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit, onCancel: () -> Unit, onConfirm: (ControlLayoutInfo) -> Unit) {
    // The fields are seeded from initial only once, so later changes to initial do not reset text
    // the user is typing.
    var name by remember { mutableStateOf(initial.name) }
    var author by remember { mutableStateOf(initial.author) }
    var versionName by remember { mutableStateOf(initial.versionName) }
    // The info is rebuilt on every recomposition. copy keeps any other fields of initial, such as
    // the description, unchanged.
    val info = initial.copy(name = name, author = author, versionName = versionName)
    // null means every field is acceptable. A blank returned value shows the blank-field message,
    // and any other value shows the too-long message.
    val invalid = ControlLayouts.invalidField(info)
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            OutlinedTextField(value = name, onValueChange = { name = it }, label = ControlManage.nameLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = author, onValueChange = { author = it }, label = ControlManage.authorLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = versionName, onValueChange = { versionName = it }, label = ControlManage.versionNameLabel, singleLine = true, modifier = Modifier.fillMaxWidth())
            invalid?.let {
                Text(
                    text = stringResource(if (it.isBlank()) R.string.control_manage_create_new_field_blank else R.string.control_manage_create_new_field_long),
                    color = MaterialTheme.colorScheme.error
                )
            }
            Row(modifier = Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilledTonalButton(onClick = onCancel, content = ControlManage.cancelText)
                // The confirm button is disabled while invalid is set, so onConfirm only ever
                // receives info that passed invalidField.
                Button(onClick = { onConfirm(info) }, enabled = invalid == null, content = confirm)
            }
        }
    }
}

/** 控制布局：列出已保存的布局；新建、复制、删除、分享、编辑信息 */
@Composable
fun ControlLayoutsScreen(onEdit: (File) -> Unit) {
    val context = LocalContext.current
    var refresh by remember { mutableIntStateOf(0) }
    // Keyed on refresh, so attempt's increment re-reads the saved layouts.
    val layouts = remember(refresh) { ControlLayouts.list() }
    var creating by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf<ControlLayoutFile?>(null) }
    var deleting by remember { mutableStateOf<ControlLayoutFile?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Runs block on the calling thread. Success sets error to null, clearing any earlier message,
    // and failure stores the exception text. The list refreshes either way.
    fun attempt(block: () -> Unit) {
        error = runCatching(block).exceptionOrNull()?.getMessageOrToString()
        refresh++
    }

    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (creating) {
            // A new layout starts from three empty strings, and the form's own check decides when
            // Create becomes enabled.
            LayoutInfoForm(ControlLayoutInfo("", "", ""), ControlManage.createNewText, { creating = false }) { info ->
                creating = false
                attempt { ControlLayouts.create(info) }
            }
        } else {
            Button(onClick = { creating = true }) { Text(text = stringResource(R.string.control_manage_create_new)) }
        }
        error?.let { Text(text = stringResource(R.string.control_manage_failed_to_save) + "\n" + it, color = MaterialTheme.colorScheme.error) }
        if (layouts.isEmpty()) Text(text = stringResource(R.string.control_manage_list_empty))
        layouts.forEach { layout ->
            val info = layout.info
            // Only the layout being edited, and only if its info was readable, is replaced by the
            // form. return@forEach then skips its normal row.
            if (editing == layout && info != null) {
                LayoutInfoForm(info, ControlManage.editInfoText, { editing = null }) { edited ->
                    editing = null
                    attempt { ControlLayouts.saveInfo(layout, edited) }
                }
                return@forEach
            }
            ManageItem(
                info?.name ?: layout.file.name,
                if (info == null) listOf(stringResource(R.string.control_manage_info_unsupport))
                else listOf("${info.author} · ${info.versionName}", info.description.ifEmpty { stringResource(R.string.control_manage_info_description_empty) }),
                onClick = if (info != null) ({ onEdit(layout.file) }) else null
            ) {
                if (info != null) {
                    // 选择游戏中使用的布局，再点一次取消
                    val inUse = AllSettings.controlLayout.state == layout.file.name
                    // selectable sits on the Row and the RadioButton has no onClick of its own, so
                    // one tap is handled once for the whole row.
                    Row(modifier = Modifier.selectable(inUse) { AllSettings.controlLayout.save(if (inUse) "" else layout.file.name) }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = inUse, onClick = null)
                        Text(text = stringResource(R.string.control_manage_use))
                    }
                    TextButton(onClick = { editing = layout }, content = ControlManage.editInfoText)
                }
                TextButton(
                    onClick = {
                        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", layout.file)
                        val send = Intent(Intent.ACTION_SEND).setType("application/json").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context.startActivity(Intent.createChooser(send, null))
                    },
                    content = ControlManage.shareText
                )
                // Copy runs through attempt, so any failure shows in the error line and the list
                // refreshes.
                IconButton(onClick = { attempt { ControlLayouts.copy(layout) } }, content = ControlManage.copyIcon)
                IconButton(onClick = { deleting = layout }, content = ControlManage.deleteIcon)
            }
        }
    }

    // The delete dialog is titled with the layout's name, or the file name when info is missing.
    // Confirming clears deleting before the delete runs through attempt.
    deleting?.let { layout ->
        SimpleAlertDialog(
            title = layout.info?.name ?: layout.file.name,
            text = stringResource(R.string.control_manage_delete_message),
            onConfirm = {
                deleting = null
                attempt { ControlLayouts.delete(layout) }
            },
            onCancel = { deleting = null }
        )
    }
}
