package com.prinetec.zalithlauncher.ui.screens.content.download.assets.download

import androidx.compose.runtime.Composable
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.viewmodel.EventViewModel

/** 项目详情与它的版本列表 */
@Composable
fun DownloadAssetsScreen(
    mainScreenKey: TitledNavKey?,
    currentKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadModScreenKey: TitledNavKey?,
    key: NormalNavKey.DownloadAssets,
    eventViewModel: EventViewModel,
    onDownload: (PlatformClasses, PlatformVersion, Any?, List<PlatformVersion.PlatformDependency>) -> Unit
) {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}
