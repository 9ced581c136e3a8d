/*
 * Hosts the mod-download flow as a nested navigation stack held in the key's back stack, showing a
 * search page and an asset page for whichever key is on top. Picking a project in search pushes a
 * DownloadAssets key with the MOD classes, and pressing download on the asset page stores a
 * DownloadSingleOperation in shared state. That operation is handed to DownloadSingleOperation,
 * whose callbacks either run downloadSingleForVersions with the chosen game versions or push
 * another DownloadAssets key for a chosen dependency. The key on top of the stack is reported
 * upward whenever it changes.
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
import androidx.lifecycle.viewmodel.navigation3.rememberViewModelStoreNavEntryDecorator
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.prinetec.zalithlauncher.game.download.assets.downloadSingleForVersions
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.navigateTo
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.download.DownloadAssetsScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.DownloadSingleOperation
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.search.SearchModScreen
import com.prinetec.zalithlauncher.utils.network.isUsingMobileData
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel

/**
 * The three TitledNavKey parameters are only passed down to the child screens; the back stack
 * inside key is the one state this function both reads and changes.
 */
@Composable
fun DownloadModScreen(
    key: NestedNavKey.DownloadMod,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadModScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    eventViewModel: EventViewModel
) {
    val backStack = key.backStack
    // An empty stack gives null.
    val stackTopKey = backStack.lastOrNull()
    // Keyed on the top key, so the effect restarts after every push or pop and the parent always
    // learns the current page, including null once the stack is empty.
    LaunchedEffect(stackTopKey) {
        onCurrentKeyChange(stackTopKey)
    }
    // Read during composition because the download and mobile-data checks run later inside
    // callbacks, where LocalContext cannot be read.
    val context = LocalContext.current

    // Remembered so the pending operation survives recomposition; it starts as None and is written
    // both by the asset page's download callback and by onOperation below.
    var operation: DownloadSingleOperation by remember { mutableStateOf(DownloadSingleOperation.None) }
    // Composed ahead of and independently of the NavDisplay, so a pending operation is still
    // handled even when the stack is empty. The folder name comes from the classes tied to the
    // operation, so a dependency opened with other classes downloads into its own folder.
    DownloadSingleOperation(
        operation = operation,
        onOperation = { operation = it },
        onVersionSelected = { classes: PlatformClasses, version: PlatformVersion, selectedGameVersions: List<String> ->
            downloadSingleForVersions(
                context = context,
                platformVersion = version,
                selectedGameVersions = selectedGameVersions,
                folderName = classes.versionFolder.folderName,
                submitError = submitError
            )
        },
        onDependencySelected = { dependency: PlatformVersion.PlatformDependency, platformClasses: PlatformClasses ->
            backStack.navigateTo(
                NormalNavKey.DownloadAssets(
                    platform = dependency.platform,
                    projectId = dependency.projectId,
                    versionClasses = platformClasses
                )
            )
        }
    )

    // NavDisplay is only built for a non-empty stack; with nothing to show, the empty Box below
    // keeps the screen's full size.
    if (backStack.isNotEmpty()) {
        // The decorators give each entry its own saved UI state and its own ViewModel store, and
        // push and pop share the same transition spec.
        NavDisplay(
            backStack = backStack,
            modifier = Modifier.fillMaxSize(),
            onBack = { backStack.onBack() },
            entryDecorators = listOf(
                rememberSaveableStateHolderNavEntryDecorator(),
                rememberViewModelStoreNavEntryDecorator()
            ),
            transitionSpec = rememberTransitionSpec(),
            popTransitionSpec = rememberTransitionSpec(),
            entryProvider = entryProvider {
                // Projects found here are always opened with PlatformClasses.MOD; the third
                // argument of openDownloadAssets is ignored.
                entry<NormalNavKey.SearchMod> {
                    SearchModScreen(
                        mainScreenKey = mainScreenKey,
                        screenKey = downloadScreenKey,
                        currentKey = key,
                        downloadModScreenKey = downloadModScreenKey,
                        openDownloadAssets = { platform: Platform, projectId: String, _ ->
                            backStack.navigateTo(
                                NormalNavKey.DownloadAssets(
                                    platform = platform,
                                    projectId = projectId,
                                    versionClasses = PlatformClasses.MOD
                                )
                            )
                        }
                    )
                }
                // The asset key pushed by search or by a dependency choice is handed through
                // unchanged, and the third argument of onDownload is ignored.
                entry<NormalNavKey.DownloadAssets> { assetsKey ->
                    DownloadAssetsScreen(
                        mainScreenKey = mainScreenKey,
                        currentKey = key,
                        downloadScreenKey = downloadScreenKey,
                        downloadModScreenKey = downloadModScreenKey,
                        key = assetsKey,
                        eventViewModel = eventViewModel,
                        onDownload = { platformClasses, platformVersion, _, dependencies ->
                            operation = if (context.isUsingMobileData()) {
                                // Mobile data is checked at the moment download is pressed; this
                                // branch and the next carry the same classes, version and
                                // dependencies, so either path leads to the same target.
                                DownloadSingleOperation.WarningForMobileData(
                                    targetClass = platformClasses,
                                    targetVersion = platformVersion,
                                    targetDependencies = dependencies
                                )
                            } else {
                                // Without mobile data the warning step is skipped and the flow
                                // goes straight to choosing game versions.
                                DownloadSingleOperation.SelectVersion(
                                    targetClass = platformClasses,
                                    targetVersion = platformVersion,
                                    targetDependencies = dependencies
                                )
                            }
                        }
                    )
                }
            }
        )
    } else {
        // Keeps the area filled while the stack holds no keys.
        Box(modifier = Modifier.fillMaxSize())
    }
}
