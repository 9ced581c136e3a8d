/*
 * Hosts the nested navigation for downloading saves. A search screen pushes a DownloadAssets
 * entry, and picking a version there sets the shared downloadSingle state. The
 * DownloadSingleOperation composable then walks that state through its steps until a version
 * choice calls downloadTask. downloadTask hands the version to downloadSingleForVersions with one
 * callback that unpacks the save archive and one that deletes an extracted folder. Both screens
 * and the operation handler push onto the same back stack through navigateTo.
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
import com.prinetec.zalithlauncher.game.download.assets.install.unpackSaveZip
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.download.DownloadAssetsScreen
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.DownloadSingleOperation
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.search.SearchSavesScreen
import com.prinetec.zalithlauncher.ui.screens.navigateTo
import com.prinetec.zalithlauncher.ui.screens.onBack
import com.prinetec.zalithlauncher.ui.screens.rememberTransitionSpec
import com.prinetec.zalithlauncher.utils.network.isUsingMobileData
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.commons.io.FileUtils

@Composable
fun DownloadSavesScreen(
    key: NestedNavKey.DownloadSaves,
    mainScreenKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadSavesScreenKey: TitledNavKey?,
    onCurrentKeyChange: (TitledNavKey?) -> Unit,
    submitError: (ErrorViewModel.ThrowableMessage) -> Unit,
    eventViewModel: EventViewModel,
) {
    val backStack = key.backStack
    // The top of the back stack is null when the stack is empty.
    val currentKey = backStack.lastOrNull()
    // Keyed on the top entry, so it runs on first composition and again on each push or pop,
    // passing null up once the stack empties.
    LaunchedEffect(currentKey) {
        onCurrentKeyChange(currentKey)
    }

    val context = LocalContext.current
    // Decides which step DownloadSingleOperation shows, starting from None, and remember keeps the
    // step across recompositions.
    var downloadSingle by remember { mutableStateOf<DownloadSingleOperation>(DownloadSingleOperation.None) }

    // The destination folder name comes from the class's versionFolder, so the files land wherever
    // that class maps to.
    fun downloadTask(
        type: PlatformClasses,
        version: PlatformVersion,
        selectedGameVersions: List<String>
    ) {
        downloadSingleForVersions(
            context,
            version,
            selectedGameVersions,
            type.versionFolder.folderName,
            { workerTask, uncompressingPath ->
                unpackSaveZip(workerTask, uncompressingPath)
            },
            { task, uncompressPath ->
                // Clean up the extracted folder off the main thread
                CoroutineScope(Dispatchers.IO).launch {
                    // The folder is named after the task file without its extension, so a task
                    // file World.zip under path p gives p/World.
                    val folder = File(uncompressPath, task.nameWithoutExtension)
                    // deleteQuietly does not throw, so a folder that is missing or cannot be
                    // deleted raises no error.
                    FileUtils.deleteQuietly(folder)
                }
            },
            submitError
        )
    }

    // Renders whatever step downloadSingle holds, and each step reports the next one through
    // onOperation. Choosing a dependency does not download anything; it pushes that dependency's
    // DownloadAssets page onto this back stack.
    DownloadSingleOperation(
        operation = downloadSingle,
        onOperation = { downloadSingle = it },

        onVersionSelected = { type, version, selectedGameVersions ->
            downloadTask(type, version, selectedGameVersions)
        },
        onDependencySelected = { dependency, classes ->
            navigateTo(backStack, NormalNavKey.DownloadAssets(dependency.platform, dependency.projectId, classes))
        }
    )

    // When the stack is empty, an empty full-size Box fills the space in place of NavDisplay.
    if (backStack.isNotEmpty()) {
        NavDisplay(
            backStack = backStack,
            modifier = Modifier.fillMaxSize(),
            entryDecorators = listOf(
                rememberSaveableStateHolderNavEntryDecorator(),
                rememberViewModelStoreNavEntryDecorator()
            ),
            transitionSpec = rememberTransitionSpec(),
            popTransitionSpec = rememberTransitionSpec(),
            onBack = { onBack(backStack) },
            entryProvider = entryProvider {
                // The third argument from the search screen is ignored and the class is fixed to
                // SAVES, so every result opened from here is treated as a save.
                entry<NormalNavKey.SearchSaves> {
                    SearchSavesScreen(
                        mainScreenKey,
                        downloadScreenKey,
                        key,
                        downloadSavesScreenKey,
                        { platform, projectId, _ ->
                            navigateTo(backStack, NormalNavKey.DownloadAssets(platform, projectId, PlatformClasses.SAVES))
                        }
                    )
                }

                // Picking a version does not start a download here; it only sets downloadSingle,
                // which the DownloadSingleOperation above picks up on the next recomposition.
                entry<NormalNavKey.DownloadAssets> { assetsKey ->
                    DownloadAssetsScreen(
                        mainScreenKey,
                        key,
                        downloadScreenKey,
                        downloadSavesScreenKey,
                        assetsKey,
                        eventViewModel,
                        { classes, version, _, dependencies ->
                            val task =
                                if (isUsingMobileData(context)) DownloadSingleOperation.WarningForMobileData(classes, version, dependencies)
                                else DownloadSingleOperation.SelectVersion(classes, version, dependencies)
                            // On mobile data the flow starts with a warning step; otherwise it
                            // goes straight to version selection. Both steps carry the same
                            // classes, version and dependencies.
                            downloadSingle = task
                        }
                    )
                }
            }
        )
    } else {
        Box(Modifier.fillMaxSize())
    }
}
