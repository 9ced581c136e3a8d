/*
 * Server list page for one version. It reads servers.dat, pings every address, and lets the user
 * add, edit, delete, copy, search and join. The list is remembered against the file and a refresh
 * counter; every change goes through save, which writes the whole list and bumps the counter so
 * the list is read again. Ping results sit in a map keyed by address that outlives those rereads.
 * editing and deleting hold list positions that drive the form and the confirmation dialog, and
 * ServerItem draws each row with its status and menu.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.multiplayer.ServerEntry
import com.prinetec.zalithlauncher.game.version.multiplayer.ServerList
import com.prinetec.zalithlauncher.game.version.multiplayer.ServerStatus
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import kotlinx.coroutines.launch
import java.io.File
import com.prinetec.zalithlauncher.ui.screens.content.versions.`ComposableSingletons$ServerListScreenKt` as Elements

/** 服务器的查询结果：null 为查询中 */
private sealed interface PingResult {
    /**
     * Any ping error becomes Failed. An address with no entry in the map counts as still being
     * queried.
     */
    data class Online(val status: ServerStatus) : PingResult
    data object Failed : PingResult
}

/** 服务器列表：读写版本的 servers.dat，查询每个服务器的状态，加入服务器即启动游戏 */
@Composable
fun ServerListPage(version: Version, onJoin: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered against version so the path is rebuilt only when the version changes.
    val file = remember(version) { File(version.getGameDir(), "servers.dat") }
    var refresh by remember { mutableIntStateOf(0) }
    // A read failure gives an empty list, so the page shows its "no servers" text.
    val servers = remember(file, refresh) { runCatching { ServerList.read(file) }.getOrDefault(emptyList()) }
    // Keyed by address, so two entries with the same address share one result.
    val results = remember { mutableStateMapOf<String, PingResult>() }
    var search by remember { mutableStateOf("") }
    // 正在编辑的服务器在列表中的位置，-1 为新增，null 为未编辑
    var editing by remember { mutableStateOf<Int?>(null) }
    var deleting by remember { mutableStateOf<Int?>(null) }

    fun ping(ip: String) {
        // Removing the old result first shows the row as pending until the new ping finishes.
        results.remove(ip)
        scope.launch { results[ip] = runCatching { PingResult.Online(ServerList.ping(ip)) }.getOrDefault(PingResult.Failed) }
    }
    // Writes the whole list and bumps refresh, which invalidates the remembered list and rereads
    // the file.
    fun save(list: List<ServerEntry>) {
        ServerList.write(file, list)
        refresh++
    }
    // Restarts each time a new list is read. Only addresses with no entry are pinged, and an
    // address whose ping is still running has no entry yet, so it is pinged again.
    LaunchedEffect(servers) { servers.forEach { if (it.ip !in results) ping(it.ip) } }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(value = search, onValueChange = { search = it }, singleLine = true, label = Elements.searchLabel, modifier = Modifier.weight(1f))
            // Pings every address, including ones that already have results.
            IconButton(onClick = { servers.forEach { ping(it.ip) } }, content = Elements.refreshIcon)
            FilledTonalButton(onClick = { editing = -1 }) { Text(text = stringResource(R.string.servers_list_add_server)) }
        }
        // An index of -1 finds no server, so the form opens empty. Saving then appends a new
        // entry; any other index replaces that entry's name and address through copy and keeps its
        // other fields.
        editing?.let { index ->
            ServerForm(servers.getOrNull(index), { editing = null }) { name, ip ->
                editing = null
                save(if (index < 0) servers + ServerEntry(name, ip) else servers.toMutableList().apply { set(index, get(index).copy(name = name, ip = ip)) })
            }
        }
        if (servers.isEmpty()) Text(text = stringResource(R.string.servers_list_no_servers))
        // A blank search shows everything; otherwise name or address must contain it, ignoring
        // case. Skipped rows keep their original index, so edit and delete hit the right entry.
        servers.forEachIndexed { index, server ->
            if (search.isNotBlank() && !server.name.contains(search, true) && !server.ip.contains(search, true)) return@forEachIndexed
            // The last lambda is onCopy. It puts the address on the clipboard with the server name
            // as the clip label.
            ServerItem(server, results[server.ip], { onJoin(server.ip) }, { ping(server.ip) }, { editing = index }, { deleting = index }) {
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(server.name, server.ip))
            }
        }
    }

    // Confirming drops the entry at that index and saves the shorter list.
    deleting?.let { index ->
        SimpleAlertDialog(
            title = stringResource(R.string.servers_list_delete_server),
            text = stringResource(R.string.servers_list_delete_server_text, servers[index].name),
            onConfirm = {
                deleting = null
                save(servers.filterIndexed { i, _ -> i != index })
            },
            onCancel = { deleting = null }
        )
    }
}

/** 新增或编辑服务器的表单 */
@Composable
private fun ServerForm(server: ServerEntry?, onCancel: () -> Unit, onConfirm: (String, String) -> Unit) {
    // Resolved during composition. A new server starts with this name and an empty address.
    val defaultName = stringResource(R.string.servers_list_add_server_default_name)
    var name by remember { mutableStateOf(server?.name ?: defaultName) }
    var ip by remember { mutableStateOf(server?.ip.orEmpty()) }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true, label = Elements.serverNameLabel, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = ip, onValueChange = { ip = it }, singleLine = true, label = Elements.serverIpLabel, modifier = Modifier.fillMaxWidth())
            Row(modifier = Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilledTonalButton(onClick = onCancel, content = Elements.cancelText)
                // Both fields are trimmed before onConfirm. The button stays disabled while either
                // field is blank, so a trimmed value is never empty.
                Button(onClick = { onConfirm(name.trim(), ip.trim()) }, enabled = name.isNotBlank() && ip.isNotBlank(), content = Elements.confirmText)
            }
        }
    }
}

@Composable
private fun ServerItem(
    server: ServerEntry,
    result: PingResult?,
    onJoin: () -> Unit,
    onRefresh: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onCopy: () -> Unit
) {
    var menu by remember { mutableStateOf(false) }
    // Non-null only for an Online result.
    val status = (result as? PingResult.Online)?.status
    // Decoded once for each status. Bytes that fail to decode give null, and no image is drawn.
    val icon = remember(status) {
        status?.favicon?.icon?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() }
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            icon?.let { Image(bitmap = it, contentDescription = server.name, modifier = Modifier.size(48.dp).padding(end = 8.dp)) }
            Column(modifier = Modifier.weight(1f)) {
                MarqueeText(text = server.name, style = MaterialTheme.typography.titleSmall)
                Text(text = server.ip, style = MaterialTheme.typography.labelSmall)
                // A missing result shows the pending text. Failed leaves status null and shows the
                // error text.
                when {
                    result == null -> Text(text = stringResource(R.string.servers_list_undefined), style = MaterialTheme.typography.labelSmall)
                    status == null -> Text(text = stringResource(R.string.servers_list_failed_to_connect), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                    else -> {
                        Text(text = status.motd, style = MaterialTheme.typography.bodySmall)
                        val players = status.players
                        // The full mark needs max of at least 1 and online of at least max, so
                        // 20/20 is marked full while a max of 0 never is. Sample names follow,
                        // comma-separated; for example 3 of 20 online with samples A and B ends
                        // with " · 3/20 · A, B".
                        Text(
                            text = "${status.version.name} · ${players.online}/${players.max}" +
                                (if (players.max in 1..players.online) " · " + stringResource(R.string.servers_list_players_full) else "") +
                                players.sample.joinToString(prefix = if (players.sample.isEmpty()) "" else " · ") { it.name },
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
            IconButton(onClick = onJoin, content = Elements.joinIcon)
            // The Box anchors the dropdown to the more button.
            Box {
                IconButton(onClick = { menu = true }, content = Elements.moreIcon)
                DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                    // Each item closes the menu before running its action.
                    DropdownMenuItem(text = Elements.refreshMenuText, leadingIcon = Elements.refreshMenuIcon, onClick = { menu = false; onRefresh() })
                    DropdownMenuItem(text = Elements.copyAddressText, leadingIcon = Elements.copyAddressIcon, onClick = { menu = false; onCopy() })
                    DropdownMenuItem(text = Elements.editServerText, leadingIcon = Elements.editServerIcon, onClick = { menu = false; onEdit() })
                    DropdownMenuItem(text = Elements.deleteServerText, leadingIcon = Elements.deleteServerIcon, onClick = { menu = false; onDelete() })
                }
            }
        }
    }
}
