/*
 * Content lambdas for the addon download screen: three warning items meant for AnimatedVisibility,
 * plus a download icon. Each warning formats the same string resource with a different ModLoader
 * display name. Each also adds 12.dp of bottom padding to separate it from what follows.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.game

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.filled.Download
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader

/**
 * [DownloadGameWithAddonScreen] 使用的各类 lambda 组件合集。
 */
object DownloadGameWithAddonScreenKt {
    /**
     * The AnimatedVisibilityScope receiver means this lambda can only be passed where that scope
     * is provided, such as the content of AnimatedVisibility; the body itself does not use the
     * scope.
     */
    val addonWarningFabricApiLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        AddonWarningItem(
            text = androidx.compose.ui.res.stringResource(
                R.string.download_game_addon_warning_api,
                ModLoader.FABRIC_API.displayName
            ),
            modifier = Modifier.padding(bottom = 12.dp)
        )
    }

    val addonWarningLegacyFabricApiLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        AddonWarningItem(
            text = androidx.compose.ui.res.stringResource(
                R.string.download_game_addon_warning_api,
                ModLoader.LEGACY_FABRIC_API.displayName
            ),
            modifier = Modifier.padding(bottom = 12.dp)
        )
    }

    /**
     * The display name is read from the ModLoader entry at composition, so renaming that entry
     * changes the warning text without editing the string resource.
     */
    val addonWarningQuiltApiLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        AddonWarningItem(
            text = androidx.compose.ui.res.stringResource(
                R.string.download_game_addon_warning_api,
                ModLoader.QUILT_API.displayName
            ),
            modifier = Modifier.padding(bottom = 12.dp)
        )
    }

    @Suppress("unused")
    val downloadIconLambda: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Filled.Download,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.download_install)
        )
    }
}
