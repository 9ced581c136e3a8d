/*
 * Renders the mod at a given index as one full-width ModItemLayout row, binding every per-mod
 * callback to that mod. Both the select handler and the selected flag test membership in
 * selectedMods. onSwapMoreInfo is passed through unbound because it takes its own nullable mod and
 * a status flag.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.prinetec.zalithlauncher.game.version.mod.RemoteMod

@Composable
internal fun LazyItemScope.ModsListItemContent(
    index: Int,
    items: List<RemoteMod>,
    onLoad: (RemoteMod) -> Unit,
    onForceRefresh: (RemoteMod) -> Unit,
    selectedMods: List<RemoteMod>,
    removeFromSelected: (RemoteMod) -> Unit,
    addToSelected: (RemoteMod) -> Unit,
    onEnable: (RemoteMod) -> Unit,
    onDisable: (RemoteMod) -> Unit,
    onSwapMoreInfo: (remoteMod: RemoteMod?, withStatusChange: Boolean) -> Unit,
    onDelete: (RemoteMod) -> Unit
) {
    val mod = items[index]
    ModItemLayout(
        modifier = Modifier.fillMaxWidth(),
        remoteMod = mod,
        onLoad = { onLoad(mod) },
        onForceReload = { onForceRefresh(mod) },
        onSelected = {
            //已选中则取消选中，否则加入选中列表
            if (mod in selectedMods) {
                removeFromSelected(mod)
            } else {
                addToSelected(mod)
            }
        },
        onEnable = { onEnable(mod) },
        onDisable = { onDisable(mod) },
        onSwapMoreInfo = onSwapMoreInfo,
        onDelete = { onDelete(mod) },
        selected = mod in selectedMods
    )
}
