/*
 * Holds two label lambdas for the versions manage screen, built once with the object and reused.
 * Both render a string resource through MarqueeText and need a RowScope receiver: one for adding a
 * new game path and one for cleanup.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * Singleton composable lambdas used by VersionsManageScreen.
 */
internal object `ComposableSingletons$VersionsManageScreenKt` {
    internal val addNewPathText: @Composable RowScope.() -> Unit = @Composable {
        MarqueeText(text = stringResource(R.string.versions_manage_game_path_add_new))
    }

    internal val cleanupText: @Composable RowScope.() -> Unit = @Composable {
        MarqueeText(text = stringResource(R.string.versions_manage_cleanup))
    }
}
