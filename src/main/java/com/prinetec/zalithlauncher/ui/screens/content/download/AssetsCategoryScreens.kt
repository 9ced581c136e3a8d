/*
 * Builds the download flow for one asset category: a nested back stack goes from a search page to
 * project pages, and the version the user picks goes to a handler chosen per category. Mod packs
 * go to ModpackImportViewModel, after a warning dialog when on mobile data. Resource packs and
 * shaders go through DownloadSingleOperation, which starts at a mobile-data warning or a
 * game-version selection step and can push a dependency's project page onto the same stack. Each
 * change of the stack's top is reported upward through onCurrentKeyChange.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.downloadSingleForVersions
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import com.prinetec.zalithlauncher.ui.screens.BackStackNavKey
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.download.DownloadAssetsScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.DownloadSingleOperation
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.search.SearchAssetsScreen
import com.prinetec.zalithlauncher.ui.screens.navigateTo
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.utils.network.isUsingMobileData
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.ModpackImportViewModel

/**
 * 一个资源类别：搜索页，然后项目页；[onDownload] 处理所选的版本
 */
@Composable
private fun AssetsCategoryScreen(
    key: BackStackNavKey<TitledNavKey>,
    classes: PlatformClasses,
    searchKey: NormalNavKey,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    categoryScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    eventViewModel: EventViewModel,
    onDownload: (PlatformClasses, PlatformVersion, List<PlatformVersion.PlatformDependency>) -> Unit
) {
    val backStack = key.backStack
    val stackTopKey = backStack.lastOrNull()
    // Runs again on every change of the top key, including null when the stack empties, so the
    // caller always knows which page is visible.
    LaunchedEffect(stackTopKey) { onCurrentKeyChange(stackTopKey) }
    // An empty stack draws only a blank full-size box and returns before any NavDisplay is set up.
    if (backStack.isEmpty()) {
        Box(Modifier.fillMaxSize())
        return
    }
    NavDisplay(
        backStack = backStack,
        modifier = Modifier.fillMaxSize(),
        onBack = { backStack.onBack() },
        entryDecorators = listOf(rememberSaveableStateHolderNavEntryDecorator(), rememberViewModelStoreNavEntryDecorator()),
        transitionSpec = rememberTransitionSpec(),
        popTransitionSpec = rememberTransitionSpec(),
        entryProvider = entryProvider {
            // The search page is registered under the exact searchKey the caller passes; picking a
            // project pushes a DownloadAssets key carrying this category's classes, and the third
            // callback value is ignored.
            entry(searchKey) {
                SearchAssetsScreen(classes) { platform, projectId, _ ->
                    backStack.navigateTo(NormalNavKey.DownloadAssets(platform, projectId, classes))
                }
            }
            // Project pages are matched by type, so dependency pages pushed later use this same
            // entry; the project (third value) is dropped before onDownload.
            entry<NormalNavKey.DownloadAssets> { assetsKey ->
                DownloadAssetsScreen(mainScreenKey, key, downloadScreenKey, categoryScreenKey, assetsKey, eventViewModel) { versionClasses, version, _, dependencies ->
                    onDownload(versionClasses, version, dependencies)
                }
            }
        }
    )
}

/** 资源包与光影包：下载到所选版本对应的文件夹 */
@Composable
private fun SingleAssetCategoryScreen(
    key: BackStackNavKey<TitledNavKey>,
    classes: PlatformClasses,
    searchKey: NormalNavKey,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    categoryScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    eventViewModel: EventViewModel
) {
    val context = LocalContext.current
    // Holds the current step of the single-file download; DownloadSingleOperation below draws that
    // step and writes the next one through onOperation.
    var operation: DownloadSingleOperation by remember { mutableStateOf(DownloadSingleOperation.None) }
    DownloadSingleOperation(
        operation = operation,
        onOperation = { operation = it },
        onVersionSelected = { versionClasses, version, selectedGameVersions ->
            downloadSingleForVersions(context, version, selectedGameVersions, versionClasses.versionFolder.folderName, submitError = submitError)
        },
        onDependencySelected = { dependency, dependencyClasses ->
            key.backStack.navigateTo(NormalNavKey.DownloadAssets(dependency.platform, dependency.projectId, dependencyClasses))
        }
    )
    AssetsCategoryScreen(key, classes, searchKey, mainScreenKey, downloadScreenKey, categoryScreenKey, onCurrentKeyChange, eventViewModel) { versionClasses, version, dependencies ->
        operation = if (context.isUsingMobileData()) {
            DownloadSingleOperation.WarningForMobileData(versionClasses, version, dependencies)
        } else {
            DownloadSingleOperation.SelectVersion(versionClasses, version, dependencies)
        }
    }
}

/** 整合包：下载后导入为新的游戏版本 */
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
    val context = LocalContext.current
    // Holds the pack waiting behind the mobile-data warning, and null means no dialog; confirm
    // clears it and then requests the import, cancel only clears it.
    var warning by remember { mutableStateOf<PlatformVersion?>(null) }
    warning?.let { version ->
        SimpleAlertDialog(
            title = stringResource(R.string.generic_warning),
            text = stringResource(R.string.download_install_warning_mobile_data),
            confirmText = stringResource(R.string.generic_anyway),
            onConfirm = {
                warning = null
                modpackImportViewModel.requestImport(version)
            },
            onCancel = { warning = null }
        )
    }
    // Only the chosen version is imported; the classes and dependencies passed to the handler are
    // ignored.
    AssetsCategoryScreen(key, PlatformClasses.MOD_PACK, NormalNavKey.SearchModPack, mainScreenKey, downloadScreenKey, downloadModPackScreenKey, onCurrentKeyChange, eventViewModel) { _, version, _ ->
        if (context.isUsingMobileData()) warning = version else modpackImportViewModel.requestImport(version)
    }
}

/**
 * Resource packs: the shared single-asset flow with the resource pack classes and search key, and
 * this screen's own key as the category key.
 */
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
    SingleAssetCategoryScreen(key, PlatformClasses.RESOURCE_PACK, NormalNavKey.SearchResourcePack, mainScreenKey, downloadScreenKey, downloadResourcePackScreenKey, onCurrentKeyChange, submitError, eventViewModel)
}

/**
 * Shaders: the same single-asset flow with the shader classes and search key.
 */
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
    SingleAssetCategoryScreen(key, PlatformClasses.SHADERS, NormalNavKey.SearchShaders, mainScreenKey, downloadScreenKey, downloadShadersScreenKey, onCurrentKeyChange, submitError, eventViewModel)
}
