package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import com.prinetec.zalithlauncher.game.version.mod.RemoteMod

class ModsManageViewModel : ViewModel() {
    suspend fun refreshCounter() {
        TODO("Version settings (overview, config, loader update, mods, saves, packs, servers) and version export")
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
    TODO("Version settings (overview, config, loader update, mods, saves, packs, servers) and version export")
}

@Composable
fun WarningItem(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    TODO("Version settings (overview, config, loader update, mods, saves, packs, servers) and version export")
}
