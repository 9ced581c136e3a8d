/*
 * Model and row layouts for one version's mod manager. ModsManageViewModel holds the mods folder,
 * the list of RemoteMod wrappers, a selection, and search and filter flags; shown derives the
 * visible list from these on every read. open(version) must come before refreshCounter, since
 * refreshCounter lists nothing while modsDir is null. ModItemLayout draws one mod and forwards
 * every action to its callbacks. WarningItem is a card in the error container colour.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.mod.LocalMod
import com.prinetec.zalithlauncher.game.version.mod.RemoteMod
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import com.prinetec.zalithlauncher.ui.screens.content.versions.`ComposableSingletons$ModsManagerScreenKt` as Elements

/** 一个版本的模组：列表、选择、搜索与筛选 */
class ModsManageViewModel : ViewModel() {
    /**
     * Null until open is called.
     */
    var modsDir: File? = null

    var mods by mutableStateOf<List<RemoteMod>>(emptyList())
        private set
    /**
     * Cleared when the folder changes and trimmed to the current mods on each refresh.
     */
    val selected = mutableStateListOf<RemoteMod>()
    var search by mutableStateOf("")

    /** 只显示已禁用的模组 */
    var onlyDisabled by mutableStateOf(false)

    /** 按启用状态排序（启用的在前），否则按名称 */
    var sortByState by mutableStateOf(false)

    /**
     * Recomputed on every access. With onlyDisabled on and search "opt", only disabled mods whose
     * names contain "opt" in any case remain. Because false sorts before true, sortByState puts
     * enabled mods first; without it the key is always false and only the lowercase name decides
     * the order.
     */
    val shown: List<RemoteMod>
        get() = mods.filter { it.localMod.name.contains(search, ignoreCase = true) && !(onlyDisabled && it.localMod.isEnabled) }
            .sortedWith(compareBy<RemoteMod> { sortByState && !it.localMod.isEnabled }.thenBy { it.localMod.name.lowercase() })

    fun open(version: Version) {
        val dir = File(version.getGameDir(), "mods")
        // Opening the same version again keeps the current selection.
        if (dir != modsDir) {
            modsDir = dir
            selected.clear()
        }
    }

    /** 重新读取 mods 文件夹 */
    suspend fun refreshCounter() {
        val files = withContext(Dispatchers.IO) {
            // Accepts files ending in ".jar" or in ".jar" followed by the DISABLED suffix. A null
            // modsDir or an unreadable folder gives an empty list.
            modsDir?.listFiles { file -> file.isFile && (file.name.endsWith(".jar") || file.name.endsWith(".jar" + LocalMod.DISABLED)) }.orEmpty().sortedBy { it.name }
        }
        // 启用或禁用改了文件名的模组保留查找到的信息
        val old = mods.associateBy { it.localMod.name }
        // Old entries are matched by LocalMod name. A matching entry with the same file is reused
        // as is, one whose file changed goes through movedTo, and unmatched files get a new
        // RemoteMod.
        mods = files.map { file -> old[LocalMod(file).name]?.let { if (it.localMod.file == file) it else it.movedTo(file) } ?: RemoteMod(LocalMod(file)) }
        // Keeps only selected entries that are still equal to an entry in the new list.
        selected.retainAll(mods.toSet())
    }
}

@Composable
fun ModItemLayout(
    modifier: Modifier = Modifier,
    remoteMod: RemoteMod,
    onLoad: () -> Unit,
    onForceReload: () -> Unit,
    onSelected: () -> Unit,
    onEnable: () -> Unit,
    onDisable: () -> Unit,
    onSwapMoreInfo: (RemoteMod?, Boolean) -> Unit,
    onDelete: () -> Unit,
    selected: Boolean
) {
    val local = remoteMod.localMod
    val info = remoteMod.info
    // Tapping the card and tapping the checkbox both toggle the selection.
    Card(modifier = modifier.clickable(onClick = onSelected)) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = selected, onCheckedChange = { onSelected() })
            if (!local.isEnabled) Elements.disabledIcon()
            // 点按在文件自己的信息（名称与大小）与查找到的信息之间切换
            val shownInfo = info?.takeIf { !remoteMod.showFileInfo }
            // This inner clickable takes taps on the text, so they swap the shown info instead of
            // toggling the selection.
            Column(modifier = Modifier.weight(1f).clickable { onSwapMoreInfo(remoteMod, false) }) {
                MarqueeText(text = shownInfo?.title ?: local.name, style = MaterialTheme.typography.titleSmall)
                Text(
                    text = when {
                        // Without shown info, the size is length divided by 1024 in whole
                        // kilobytes, so 1536 bytes shows "1 KB" and anything under 1024 bytes
                        // shows "0 KB".
                        shownInfo != null -> stringResource(R.string.mods_manage_version) + ": " + shownInfo.version + " · " + shownInfo.description
                        else -> "${local.file.length() / 1024} KB"
                    },
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Before info has loaded the button loads it; afterwards it forces a reload.
            if (!remoteMod.isLoaded) {
                IconButton(onClick = onLoad, content = Elements.loadInfoIcon)
            } else {
                IconButton(onClick = onForceReload, content = Elements.reloadInfoIcon)
            }
            // The switch's new checked value picks the callback: true enables, false disables.
            Switch(checked = local.isEnabled, onCheckedChange = { if (it) onEnable() else onDisable() })
            IconButton(onClick = onDelete, content = Elements.deleteIcon)
        }
    }
}

@Composable
fun WarningItem(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
        Column(modifier = Modifier.padding(12.dp), content = content)
    }
}
