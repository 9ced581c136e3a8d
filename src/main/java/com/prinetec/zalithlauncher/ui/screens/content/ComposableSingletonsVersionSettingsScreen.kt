/*
 * Keeps a fixed set of composable lambdas for the version settings screen. Each is built once,
 * when the object initializes, and the same instance is reused wherever it is referenced. Eight of
 * them pass a Material icon and a string resource id to CategoryIcon, one each for overview,
 * configuration, loader update, mods, saves, resource packs, shader packs and servers. The rest
 * supply text: confirm and cancel labels that need a RowScope receiver, and plain titles for a tip
 * and an install error.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material.icons.outlined.Extension
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.Public
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.screens.content.elements.CategoryIcon

/**
 * Singleton composable lambdas used by VersionSettingsScreen.
 */
internal object `ComposableSingletons$VersionSettingsScreenKt` {
/**
 * Declared as a property holding a lambda rather than as a function, so the value can be passed
 * directly as a composable slot argument.
 */
    internal val overviewTab: @Composable () -> Unit = @Composable {
        CategoryIcon(Icons.Outlined.Dashboard, R.string.versions_settings_overview)
    }

    internal val configTab: @Composable () -> Unit = @Composable {
        CategoryIcon(Icons.Outlined.Build, R.string.versions_settings_config)
    }

    internal val updateLoaderTab: @Composable () -> Unit = @Composable {
        // Icons.Default resolves to the filled icon set, so this entry's icon has a different
        // style from the outlined icons around it.
        CategoryIcon(Icons.Default.Update, R.string.versions_update_loader)
    }

    internal val modsManagerTab: @Composable () -> Unit = @Composable {
        CategoryIcon(Icons.Outlined.Extension, R.string.mods_manage)
    }

    internal val savesTab: @Composable () -> Unit = @Composable {
        CategoryIcon(Icons.Outlined.Public, R.string.saves_manage)
    }

    internal val resourcePacksTab: @Composable () -> Unit = @Composable {
        CategoryIcon(Icons.Outlined.Image, R.string.resource_pack_manage)
    }

    internal val shaderPacksTab: @Composable () -> Unit = @Composable {
        CategoryIcon(Icons.Outlined.Lightbulb, R.string.shader_pack_manage)
    }

    internal val serverListTab: @Composable () -> Unit = @Composable {
        CategoryIcon(Icons.Outlined.Dns, R.string.servers_list)
    }

/**
 * The RowScope receiver means this lambda can only be passed where a RowScope content lambda is
 * expected.
 */
    internal val updateConfirmText: @Composable RowScope.() -> Unit = @Composable {
        // stringResource looks up the text during composition, so the label follows the current
        // configuration's language.
        MarqueeText(text = stringResource(R.string.generic_confirm))
    }

    internal val updateCancelText: @Composable RowScope.() -> Unit = @Composable {
        MarqueeText(text = stringResource(R.string.generic_cancel))
    }

    internal val tipTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.generic_tip))
    }

/**
 * Shows the same confirm label as the earlier confirm lambda but is a separate instance, so
 * editing one leaves the other unchanged.
 */
    internal val confirmText: @Composable RowScope.() -> Unit = @Composable {
        MarqueeText(text = stringResource(R.string.generic_confirm))
    }

    internal val installErrorTitle: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.download_install_error_title))
    }
}
