/*
 * Lets the user pick a new set of mod loaders for an installed version and reinstalls it under the
 * same name. The addon download screen collects the choice. Its startInstall callback pairs the
 * resulting GameDownloadInfo with the AddonDiffs against version.getLoaders() and stores them in
 * pending, which opens a confirmation dialog listing each diff. Confirming clears pending and
 * awaits an install task through TaskSystem. The outcome sets either the error state or the
 * finished state, and each drives its own dialog.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.coroutine.TaskSystem
import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.content.download.game.DownloadGameWithAddonScreen
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import kotlinx.coroutines.launch
import com.prinetec.zalithlauncher.ui.screens.content.`ComposableSingletons$VersionSettingsScreenKt` as Dialogs

/** 安装的加载器与所选加载器的差异；版本号相同（已安装的版本号含所选的版本号）的不列出 */
fun addonDiffs(installed: Map<ModLoader, String>, chosen: Map<ModLoader, String>) = AddonDiffs(
    chosen.mapNotNull { (loader, version) ->
        val old = installed[loader]
        // Each chosen loader gives at most one diff. For example, installed FORGE "1.20.1-47.2.0"
        // with chosen "47.2.0" matches by contains and is dropped, installed "47.1.0" gives a
        // VersionChangeDiff, and a loader absent from installed gives a NewLoadDiff. Installed
        // loaders missing from chosen are appended after these as RemoveDiff entries.
        when {
            old == null -> AddonDiffs.NewLoadDiff(loader, version)
            old.contains(version) -> null
            else -> AddonDiffs.VersionChangeDiff(loader, old, version)
        }
    } + installed.keys.filter { it !in chosen }.map { AddonDiffs.RemoveDiff(it) }
)

/** 所选的加载器（API 模组不算在内） */
private fun GameDownloadInfo.loaders(): Map<ModLoader, String> = listOfNotNull(
    optifine?.let { ModLoader.OPTIFINE to it.displayName }, forge?.let { ModLoader.FORGE to it.versionName },
    neoforge?.let { ModLoader.NEOFORGE to it.versionName }, fabric?.let { ModLoader.FABRIC to it.version },
    legacyFabric?.let { ModLoader.FABRIC to it.version }, quilt?.let { ModLoader.QUILT to it.version },
    cleanroom?.let { ModLoader.CLEANROOM to it.version }
).toMap()

/** 更新加载器：选择加载器，列出与已安装的差异，确认后重新安装该版本 */
@Composable
fun UpdateLoaderPage(version: Version) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val name = version.getVersionName()
    // Non-null while the confirmation dialog is open; it keeps the exact info the user chose, so
    // the install uses it after confirmation.
    var pending by remember { mutableStateOf<Pair<GameDownloadInfo, AddonDiffs>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var finished by remember { mutableStateOf(false) }

    // The name check accepts the version's current name (compared after trim), so reinstalling
    // over this version passes; any other name goes through VersionsManager.versionNameError.
    DownloadGameWithAddonScreen(
        null, null, null, remember(version) { NormalNavKey.DownloadGame.Addons(version.getGameVersion()) },
        versionNameErrorCheck = { if (it.trim() == name) null else VersionsManager.versionNameError(it) },
        startInstall = { info -> pending = info to addonDiffs(version.getLoaders(), info.loaders()) },
        initialName = name
    )

    pending?.let { (info, diffs) ->
        AlertDialog(
            onDismissRequest = { pending = null },
            title = Dialogs.tipTitle,
            text = {
                Column {
                    Text(text = stringResource(R.string.versions_update_loader_diff_message))
                    // When the choice matches what is installed, the list is empty and the dialog
                    // shows only the heading message.
                    diffs.list.forEach { diff ->
                        Text(
                            text = when (diff) {
                                is AddonDiffs.NewLoadDiff -> stringResource(R.string.versions_update_loader_diff_load, diff.loader.displayName, diff.version)
                                is AddonDiffs.VersionChangeDiff -> stringResource(R.string.versions_update_loader_diff_change, diff.loader.displayName, diff.original, diff.updateTo)
                                is AddonDiffs.RemoveDiff -> stringResource(R.string.versions_update_loader_diff_remove, diff.loader.displayName)
                            }
                        )
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    pending = null
                    scope.launch {
                        // pending is cleared before launching, so the dialog closes at once; the
                        // install then runs as a TaskSystem task titled with the version name, and
                        // await suspends until it ends.
                        runCatching {
                            // customVersionName is set to the current name, so the reinstall
                            // always targets this version whatever name was in info.
                            TaskSystem.submitTask(name) { GameInstaller(context, info.copy(customVersionName = name)).install() }.await()
                        }.onSuccess { finished = true; VersionsManager.refresh() }.onFailure { error = it.getMessageOrToString() }
                    }
                }, content = Dialogs.updateConfirmText)
            },
            dismissButton = { FilledTonalButton(onClick = { pending = null }, content = Dialogs.updateCancelText) }
        )
    }
    // The failure text is shown under a fixed message line; dismissing the dialog clears it.
    error?.let { message ->
        AlertDialog(
            onDismissRequest = { error = null },
            title = Dialogs.installErrorTitle,
            text = { Text(text = stringResource(R.string.versions_update_loader_error_message) + "\n" + message) },
            confirmButton = { Button(onClick = { error = null }, content = Dialogs.confirmText) }
        )
    }
    // Set only after a successful install, right before VersionsManager.refresh is called.
    if (finished) {
        AlertDialog(
            onDismissRequest = { finished = false },
            text = { Text(text = stringResource(R.string.versions_update_loader_success_message, name)) },
            confirmButton = { Button(onClick = { finished = false }, content = Dialogs.confirmText) }
        )
    }
}
