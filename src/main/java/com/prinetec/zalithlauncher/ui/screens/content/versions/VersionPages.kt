/*
 * Four pages for one installed version: an overview with rename, delete, export, summary editing
 * and folder shortcuts; per-version settings; a lister for one game subfolder; and a mod manager.
 * Each page reads the version's files or its VersionConfig directly and keeps its own Compose
 * state. VersionConfig is loaded once per version and written back on each edit. Deletions and
 * other file work run in coroutines from rememberCoroutineScope, with disk I/O moved to
 * Dispatchers.IO. Afterwards each page refreshes its list, either by bumping a counter or by
 * calling refreshModsCounter.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.DocumentsContract
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.material3.RadioButton
import com.prinetec.zalithlauncher.game.multirt.RuntimesManager
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionConfig
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import com.prinetec.zalithlauncher.ui.screens.content.VersionsOperationDialog
import com.prinetec.zalithlauncher.ui.screens.content.elements.VersionsOperation
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import java.io.File
import com.prinetec.zalithlauncher.ui.screens.content.`ComposableSingletons$VersionSettingsScreenKt` as Dialogs
import com.prinetec.zalithlauncher.ui.screens.content.versions.`ComposableSingletons$ModsManagerScreenKt` as Mods
import com.prinetec.zalithlauncher.ui.screens.content.versions.ComposableSingletonsVersionOverViewScreenKt as OverView

/** 概览：版本信息、改名、删除、导出、简介与各个文件夹 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OverViewPage(version: Version, eventViewModel: EventViewModel, onExport: () -> Unit, onLeave: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    var operation by remember { mutableStateOf<VersionsOperation>(VersionsOperation.None) }
    // Loaded once per version; the summary editor writes it back through VersionConfig.save, and
    // the card reads config.summary from this state.
    var config by remember(version) { mutableStateOf(VersionConfig.load(version)) }
    val loaders = remember(version) { version.getLoaders() }
    // Null hides the summary editor; a string is the text being edited, seeded from config.summary
    // when the edit button is pressed.
    var summary by remember { mutableStateOf<String?>(null) }
    // Keyed on whether the editor is shown, so it runs when the editor opens and scrolls to the
    // bottom, where the field appears; when the editor closes it does nothing.
    LaunchedEffect(summary != null) { if (summary != null) scrollToMaxValue(scrollState) }

    /** 用外部应用打开文件夹，没有应用能打开时提示 */
    fun openFolder(dir: File) {
        // The folder is created first because FileProvider and the viewing app need an existing
        // path, for example a fresh version that has no screenshots folder yet.
        dir.mkdirs()
        // The authority is the package name plus ".provider"; getUriForFile throws if no
        // FileProvider is registered under that authority or the path is outside its configured
        // roots.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", dir)
        try {
            // Asks any app that handles the directory MIME type to view the folder, granting it
            // read access to the content URI.
            context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, DocumentsContract.Document.MIME_TYPE_DIR).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (_: ActivityNotFoundException) {
            // Only a missing handler is caught, and it is reported by a short toast.
            Toast.makeText(context, R.string.versions_overview_cant_share_folder_message, Toast.LENGTH_SHORT).show()
        }
    }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) {
                MarqueeText(text = version.getVersionName(), style = MaterialTheme.typography.titleMedium)
                // Each installed loader is listed as its display name followed by its version
                // string.
                loaders.forEach { (loader, loaderVersion) -> Text(text = "${loader.displayName} $loaderVersion") }
                if (config.summary.isNotEmpty()) Text(text = config.summary, style = MaterialTheme.typography.bodySmall)
            }
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilledTonalButton(onClick = { operation = VersionsOperation.Rename(version) }, content = OverView.renameVersionText)
            FilledTonalButton(onClick = { operation = VersionsOperation.Delete(version) }, content = OverView.deleteVersionText)
            FilledTonalButton(onClick = onExport, content = OverView.exportText)
            // Opening the editor copies the saved summary; pressing the button again while the
            // editor is open resets the text to the saved value.
            FilledTonalButton(onClick = { summary = config.summary }, content = OverView.editVersionSummaryText)
        }
        val gameDir = version.getGameDir()
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each label is paired with a subfolder name under the game directory; openFolder
            // creates the folder if it is missing.
            listOf(
                OverView.modFolderText to "mods", OverView.logsFolderText to "logs", OverView.screenshotFolderText to "screenshots",
                OverView.crashReportFolderText to "crash-reports", OverView.resourcePackFolderText to "resourcepacks",
                OverView.shadersPackFolderText to "shaderpacks", OverView.savesFolderText to "saves"
            ).forEach { (text, folder) -> FilledTonalButton(onClick = { openFolder(File(gameDir, folder)) }, content = text) }
            // The version folder button opens versionPath rather than a folder under gameDir.
            FilledTonalButton(onClick = { openFolder(version.versionPath) }, content = OverView.versionFolderText)
        }
        // Saving trims the text, persists it and hides the editor by setting summary back to null.
        summary?.let { text ->
            OutlinedTextField(value = text, onValueChange = { summary = it }, label = OverView.editVersionSummaryLabel, modifier = Modifier.fillMaxWidth())
            Button(onClick = {
                config = config.copy(summary = text.trim())
                VersionConfig.save(version, config)
                summary = null
            }, content = Dialogs.confirmText)
        }
    }

    // The dialog hands back the chosen operation as a suspending block, which runs here; success
    // leaves the page through onLeave, and any thrown error is shown as a toast.
    VersionsOperationDialog(operation, { operation = VersionsOperation.None }) { block ->
        scope.launch {
            runCatching { block() }.onSuccess { onLeave() }.onFailure {
                Toast.makeText(context, it.getMessageOrToString(), Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/** 版本设置：留空的项使用全局设置，修改后立即保存 */
@Composable
fun ConfigPage(version: Version) {
    // One VersionConfig per version, replaced whole through copy on each edit.
    var config by remember(version) { mutableStateOf(VersionConfig.load(version)) }
    var error by remember { mutableStateOf<String?>(null) }
    val followGlobal = stringResource(R.string.versions_config_follow_global_if_blank)
    val failed = stringResource(R.string.versions_config_failed_to_save)
    // State is updated before saving, so the field keeps the typed value even when the write
    // fails; error becomes the failure message, or null again after the next successful save.
    fun update(new: VersionConfig) {
        config = new
        error = runCatching { VersionConfig.save(version, new) }.exceptionOrNull()?.let { failed + "\n" + it.getMessageOrToString() }
    }

    // Shared single-line field for the free-text settings; its supporting line says that a blank
    // value follows the global setting.
    @Composable
    fun Field(@StringRes title: Int, value: String, onChange: (String) -> Unit) = OutlinedTextField(
        value = value, onValueChange = onChange, singleLine = true, modifier = Modifier.fillMaxWidth(),
        label = { Text(text = stringResource(title)) }, supportingText = { Text(text = followGlobal) }
    )

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Shows the last save failure at the top until a later save succeeds.
        error?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        // Java 运行时从已安装且兼容的运行时中选择，留空（第一项）时使用全局设置
        Text(text = stringResource(R.string.settings_game_java_runtime_title), style = MaterialTheme.typography.titleSmall)
        (listOf("") + RuntimesManager.getRuntimes().filter { it.isCompatible }.map { it.name }).forEach { runtime ->
            Row(modifier = Modifier.fillMaxWidth().clickable { update(config.copy(javaRuntime = runtime)) }, verticalAlignment = Alignment.CenterVertically) {
                // A click on the row and a click on the radio both call update, so either one
                // selects the runtime and saves it immediately.
                RadioButton(selected = config.javaRuntime == runtime, onClick = { update(config.copy(javaRuntime = runtime)) })
                // The empty entry is labelled with the follow-global text.
                Text(text = runtime.ifEmpty { followGlobal })
            }
        }
        // Zero or negative memory shows as an empty field. Input containing anything but digits is
        // ignored, and an empty field stores 0. A digit string too large for Int, such as
        // "99999999999", also stores 0, because toIntOrNull returns null.
        Field(R.string.settings_game_java_memory_title, config.ramAllocation.takeIf { it > 0 }?.toString().orEmpty()) { text ->
            if (text.isEmpty() || text.all(Char::isDigit)) update(config.copy(ramAllocation = text.toIntOrNull() ?: 0))
        }
        Field(R.string.settings_game_jvm_args_title, config.jvmArgs) { update(config.copy(jvmArgs = it)) }
        Field(R.string.settings_game_version_custom_info_title, config.customInfo) { update(config.copy(customInfo = it)) }
        // The server address is trimmed on every keystroke, so leading or trailing spaces are
        // never stored.
        Field(R.string.versions_config_auto_join_server_ip_title, config.autoJoinServerIp) { update(config.copy(autoJoinServerIp = it.trim())) }
    }
}

/** 游戏文件夹下某个文件夹（存档、资源包、光影包）中的项目：列出与删除 */
@Composable
fun FolderItemsPage(version: Version, folder: String, @StringRes emptyText: Int, @StringRes deleteWarning: Int) {
    val scope = rememberCoroutineScope()
    // Bumped after a delete; as a key of the remember below, it forces the folder to be listed
    // again.
    var refresh by remember { mutableIntStateOf(0) }
    // listFiles returns null when the folder is missing or unreadable; orEmpty turns that into an
    // empty list, which shows the empty text. Entries are sorted by name.
    val items = remember(version, refresh) { File(version.getGameDir(), folder).listFiles().orEmpty().sortedBy { it.name } }
    var deleting by remember { mutableStateOf<File?>(null) }
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (items.isEmpty()) Text(text = stringResource(emptyText))
        items.forEach { file ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                    MarqueeText(text = file.name, modifier = Modifier.weight(1f))
                    IconButton(onClick = { deleting = file }, content = Mods.deleteIcon)
                }
            }
        }
    }
    // deleting is cleared before the coroutine starts, so the dialog closes immediately.
    deleting?.let { file ->
        SimpleAlertDialog(
            title = file.name,
            text = stringResource(deleteWarning),
            onConfirm = {
                deleting = null
                scope.launch {
                    // deleteQuietly removes directories recursively, as save folders need, and
                    // swallows failures; the refresh then lists whatever is left.
                    withContext(Dispatchers.IO) { FileUtils.deleteQuietly(file) }
                    // Runs after withContext returns, so the state change happens back on the
                    // scope's dispatcher rather than on IO.
                    refresh++
                }
            },
            onCancel = { deleting = null }
        )
    }
}

/** 模组：启用/禁用（.disabled 后缀）、删除、全选、搜索、筛选，按文件哈希读取平台信息 */
@Composable
fun ModsPage(version: Version, viewModel: ModsManageViewModel) {
    val scope = rememberCoroutineScope()
    // Files awaiting confirmation: either the whole selection or a single mod's file.
    var deleting by remember { mutableStateOf<List<File>?>(null) }
    val hasLoader = remember(version) { version.getLoaders().isNotEmpty() }
    // Runs when the page opens or the version changes: the view model opens the version first,
    // then refreshModsCounter runs.
    LaunchedEffect(version) {
        viewModel.open(version)
        refreshModsCounter(viewModel)
    }
    // Runs a suspending change and then refreshModsCounter, so every enable, disable, delete or
    // manual refresh ends with a recount.
    fun act(block: suspend () -> Unit) = scope.launch {
        block()
        refreshModsCounter(viewModel)
    }
    val deleteSelected = stringResource(R.string.generic_delete)

    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = viewModel.search, onValueChange = { viewModel.search = it }, singleLine = true, label = Mods.searchLabel, modifier = Modifier.weight(1f))
            IconToggleButton(checked = viewModel.onlyDisabled, onCheckedChange = { viewModel.onlyDisabled = it }, content = Mods.filterIcon)
            if (viewModel.onlyDisabled) Mods.filterCheckIcon()
            // Toggles the selection: when it is as large as the shown list it is cleared,
            // otherwise it is replaced by every shown mod. With nothing shown both sizes are 0, so
            // the selection is just cleared.
            IconButton(
                onClick = { if (viewModel.selected.size == viewModel.shown.size) viewModel.selected.clear() else { viewModel.selected.clear(); viewModel.selected.addAll(viewModel.shown) } },
                content = if (viewModel.selected.isNotEmpty() && viewModel.selected.size == viewModel.shown.size) Mods.deselectAllIcon else Mods.selectAllIcon
            )
            // Disabled while nothing is selected; the content description gives the icon-only
            // button a spoken label.
            IconButton(
                onClick = { deleting = viewModel.selected.map { it.localMod.file } },
                enabled = viewModel.selected.isNotEmpty(),
                modifier = Modifier.semantics { contentDescription = deleteSelected },
                content = Mods.deleteSelectedIcon
            )
            IconButton(onClick = { viewModel.sortByState = !viewModel.sortByState }, content = Mods.sortIcon)
            // An empty block still triggers the recount in act.
            IconButton(onClick = { act {} }, content = Mods.refreshIcon)
        }
        val shown = viewModel.shown
        LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Shown above the list when the version has no loader installed.
            if (!hasLoader) item(content = Mods.noLoaderWarningItem)
            if (shown.isEmpty()) item { Text(text = stringResource(R.string.mods_manage_no_mods)) }
            // Items are keyed by file path, so rows keep their identity while the list is filtered
            // or sorted.
            items(count = shown.size, key = ModsListKeyFunction({ it.localMod.file.path }, shown), contentType = ModsListContentTypeFunction(ModsListDefaultContentType, shown)) { index ->
                ModsListItemContent(
                    index, shown,
                    onLoad = { mod -> scope.launch { runCatching { mod.load() } } },
                    onForceRefresh = { mod -> scope.launch { runCatching { mod.load(force = true) } } },
                    selectedMods = viewModel.selected,
                    removeFromSelected = { viewModel.selected.remove(it) },
                    addToSelected = { viewModel.selected.add(it) },
                    onEnable = { mod -> act { enableRemoteMod(mod) } },
                    onDisable = { mod -> act { mod.localMod.disable() } },
                    onSwapMoreInfo = { mod, _ -> mod?.let { it.showFileInfo = !it.showFileInfo } },
                    onDelete = { deleting = listOf(it.localMod.file) }
                )
            }
        }
    }
    // The confirmation lists each file name under the warning. Confirming deletes the files on IO
    // with File.delete, which returns false instead of throwing when it fails and does not remove
    // non-empty directories, and then recounts.
    deleting?.let { files ->
        SimpleAlertDialog(
            title = stringResource(R.string.generic_delete),
            text = stringResource(R.string.mods_manage_delete_warning) + "\n" + files.joinToString("\n") { it.name },
            onConfirm = {
                deleting = null
                act { withContext(Dispatchers.IO) { files.forEach { it.delete() } } }
            },
            onCancel = { deleting = null }
        )
    }
}
