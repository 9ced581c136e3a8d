/*
 * Two-step pack export that runs inside the key's nested back stack. SelectType lists the four
 * formats, and choosing one pushes PackInfo for that format. PackInfoPage collects the name,
 * version, author and summary, the set of included entries and, for Modrinth only, whether to
 * fetch remote files. Pressing confirm opens a system create-document picker. PackExporter then
 * writes to the chosen URI inside a TaskSystem task on the IO dispatcher. Success shows a message
 * under the form, and a failure opens an error dialog.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.ui.NavDisplay
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.coroutine.TaskSystem
import com.prinetec.zalithlauncher.game.version.export.PackExporter
import com.prinetec.zalithlauncher.game.version.export.PackInfo
import com.prinetec.zalithlauncher.game.version.export.PackType
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionConfig
import com.prinetec.zalithlauncher.ui.base.BaseScreen
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import com.prinetec.zalithlauncher.viewmodel.ScreenBackStackViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import com.prinetec.zalithlauncher.ui.screens.content.`ComposableSingletons$VersionExportScreenKt` as Elements

/** 格式的名称与说明 */
private val typeTexts = mapOf(
    PackType.MULTIMC to (R.string.versions_export_type_multimc to R.string.versions_export_type_multimc_summary),
    PackType.MODRINTH to (R.string.versions_export_type_modrinth to R.string.versions_export_type_summary_common),
    PackType.CURSEFORGE to (R.string.versions_export_type_curseforge to R.string.versions_export_type_summary_common),
    PackType.MCBBS to (R.string.versions_export_type_mcbbs to R.string.versions_export_type_mcbbs_summary)
)

/** 可选文件的名称 */
private val entryTexts = mapOf(
    "mods" to R.string.versions_export_alias_mods, "config" to R.string.versions_export_alias_config,
    "resourcepacks" to R.string.versions_export_alias_resource_packs, "shaderpacks" to R.string.versions_export_alias_shaderpacks,
    "saves" to R.string.versions_export_alias_saves, "options.txt" to R.string.versions_export_alias_options
)

/**
 * 导出版本：选择整合包格式，然后填写信息、选择文件并写出整合包
 */
@Composable
fun VersionExportScreen(key: NestedNavKey.VersionExport, backScreenViewModel: ScreenBackStackViewModel) {
    BaseScreen(key, backScreenViewModel.mainScreen.currentKey, true) {
        // Back pops within the export flow but keeps the first page.
        NavDisplay(
            backStack = key.backStack,
            modifier = Modifier.fillMaxSize(),
            onBack = { key.backStack.onBack() },
            transitionSpec = rememberTransitionSpec(),
            popTransitionSpec = rememberTransitionSpec(),
            entryProvider = entryProvider {
                entry<NormalNavKey.VersionExports.SelectType> {
                    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // mapOf keeps insertion order, so the cards appear as MULTIMC, MODRINTH,
                        // CURSEFORGE, MCBBS. Each click adds a new PackInfo key on top of the
                        // stack.
                        typeTexts.forEach { (type, texts) ->
                            Card(modifier = Modifier.fillMaxWidth().clickable { key.backStack.add(NormalNavKey.VersionExports.PackInfo(type)) }) {
                                Column(modifier = Modifier.padding(12.dp)) {
                                    Text(text = stringResource(texts.first), style = MaterialTheme.typography.titleSmall)
                                    Text(text = stringResource(texts.second), style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                    }
                }
                // The version comes from the nested key, and the format comes from the entry's own
                // key.
                entry<NormalNavKey.VersionExports.PackInfo> { PackInfoPage(key.version, it.type) }
            }
        )
    }
}

/**
 * Form state is remembered for this entry. The defaults are the version's name as the pack name,
 * "1.0.0" as the version, the summary from the version's saved config, every entry checked and
 * remote fetching on only for Modrinth.
 */
@Composable
private fun PackInfoPage(version: Version, type: PackType) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf(version.getVersionName()) }
    var packVersion by remember { mutableStateOf("1.0.0") }
    var author by remember { mutableStateOf("") }
    var summary by remember { mutableStateOf(VersionConfig.load(version).summary) }
    // A snapshot state list, so the checkboxes recompose when entries are added or removed.
    val entries = remember { mutableStateListOf(*PackExporter.ENTRIES.toTypedArray()) }
    // For other formats the switch is hidden, so this stays false.
    var fetchRemote by remember { mutableStateOf(type == PackType.MODRINTH) }
    var result by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Resolved during composition because the picker callback and the coroutine cannot call
    // stringResource.
    val finished = stringResource(R.string.versions_export_task_finished)
    val taskTitle = stringResource(R.string.versions_export_task_generate_pack)
    // The suggested file extension is .mrpack for Modrinth and .zip otherwise. The document MIME
    // type is application/zip in both cases.
    val extension = if (type == PackType.MODRINTH) "mrpack" else "zip"
    val output = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        // Trimmed values are captured when the picker returns, so editing the fields during the
        // export does not change it.
        val info = PackInfo(name.trim(), packVersion.trim(), author.trim(), summary.trim())
        scope.launch {
            // Waits for the task's result with await. Any failure thrown there, including the
            // IOException below, reaches onFailure and opens the dialog.
            runCatching {
                TaskSystem.submitTask(taskTitle) {
                    withContext(Dispatchers.IO) {
                        // openOutputStream may return null, and that case becomes an IOException
                        // naming the URI.
                        val stream = context.contentResolver.openOutputStream(uri) ?: throw IOException("Cannot open $uri")
                        // toList passes a copy, so changing the checkboxes during the export does
                        // not alter the list being written.
                        PackExporter.export(version, type, info, entries.toList(), fetchRemote, stream)
                    }
                }.await()
            }.onSuccess { result = finished }.onFailure { error = it.getMessageOrToString() }
        }
    }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Each Triple holds a label, the current value and its setter. All four fields, summary
        // included, are single-line.
        listOf(
            Triple(R.string.versions_export_pack_name, name) { v: String -> name = v },
            Triple(R.string.versions_export_pack_version, packVersion) { v: String -> packVersion = v },
            Triple(R.string.versions_export_pack_author, author) { v: String -> author = v },
            Triple(R.string.versions_export_pack_summary, summary) { v: String -> summary = v }
        ).forEach { (label, value, onChange) ->
            OutlinedTextField(value = value, onValueChange = onChange, singleLine = true, label = { Text(text = stringResource(label)) }, modifier = Modifier.fillMaxWidth())
        }
        Text(text = stringResource(R.string.versions_export_pack_files), style = MaterialTheme.typography.titleSmall)
        // Rows follow the full ENTRIES order, and the checked state comes from membership in
        // entries. entryTexts.getValue throws for any entry without a label, so every name in
        // ENTRIES needs a key there.
        PackExporter.ENTRIES.forEach { entry ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Checking appends to the end of entries, so the selection order can differ from
                // the ENTRIES order.
                Checkbox(checked = entry in entries, onCheckedChange = { if (it) entries.add(entry) else entries.remove(entry) })
                Text(text = stringResource(entryTexts.getValue(entry)))
            }
        }
        // The remote-fetch switch is shown only for Modrinth packs.
        if (type == PackType.MODRINTH) Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = stringResource(R.string.versions_export_pack_pack_remote), modifier = Modifier.weight(1f))
            Switch(checked = fetchRemote, onCheckedChange = { fetchRemote = it })
        }
        // Shown after a successful export and cleared when the next export starts.
        result?.let { Text(text = it, color = MaterialTheme.colorScheme.primary) }
        // Disabled while the name is blank. A click clears the old success text and suggests the
        // trimmed name plus the extension as the file name, for example "MyPack.mrpack".
        Button(
            onClick = { result = null; output.launch("${name.trim()}.$extension") },
            enabled = name.isNotBlank(),
            modifier = Modifier.align(Alignment.End),
            content = Elements.getConfirmButton()
        )
    }

    // The dialog shows a fixed message followed by the failure text on a new line; confirming or
    // dismissing sets error back to null.
    error?.let { message ->
        AlertDialog(
            onDismissRequest = { error = null },
            title = Elements.getErrorTitle(),
            text = { Text(text = stringResource(R.string.versions_export_task_error_message) + "\n" + message) },
            confirmButton = { Button(onClick = { error = null }) { Text(text = stringResource(R.string.generic_confirm)) } }
        )
    }
}
