package com.prinetec.zalithlauncher.ui.screens.content.download

import androidx.compose.runtime.Composable
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.ModpackImportViewModel

@Composable
fun DownloadModPackScreen(
    key: NestedNavKey.DownloadModPack,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadModPackScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    modpackImportViewModel: ModpackImportViewModel,
    eventViewModel: EventViewModel
) {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}

@Composable
fun DownloadResourcePackScreen(
    key: NestedNavKey.DownloadResourcePack,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadResourcePackScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    eventViewModel: EventViewModel
) {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}

@Composable
fun DownloadShadersScreen(
    key: NestedNavKey.DownloadShaders,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadShadersScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    eventViewModel: EventViewModel
) {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}
