package com.prinetec.zalithlauncher.ui.screens.content.download.assets.search

import androidx.compose.runtime.Composable
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey

/** 搜索模组 */
@Composable
fun SearchModScreen(
    mainScreenKey: TitledNavKey?,
    screenKey: TitledNavKey?,
    currentKey: NestedNavKey.DownloadMod,
    downloadModScreenKey: TitledNavKey?,
    openDownloadAssets: (Platform, String, Any?) -> Unit
) {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}

/** 搜索存档 */
@Composable
fun SearchSavesScreen(
    mainScreenKey: TitledNavKey?,
    screenKey: TitledNavKey?,
    currentKey: NestedNavKey.DownloadSaves,
    downloadSavesScreenKey: TitledNavKey?,
    openDownloadAssets: (Platform, String, Any?) -> Unit
) {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}
