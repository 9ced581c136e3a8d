/*
 * Holds composable lambdas that are built once as fields of a singleton object and that the
 * control manage screen can pass as icon, label and button-text slots. Each lambda reads its
 * wording from string resources when it is composed, so the text follows the current locale. The
 * icon and label lambdas are wrapped through composableLambdaInstance with a fixed key. The
 * RowScope lambdas are plain lambdas that render their text through MarqueeText.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

object `ComposableSingletons$ControlManageScreenKt` {
    // Shared composable lambdas for the control manage screen
    internal val copyIcon: @Composable () -> Unit = composableLambdaInstance(
        -672148091,
        false,
        @Composable {
            // This icon is sized to 21 dp, while the delete icon below keeps the default size of
            // Icon.
            Icon(
                imageVector = Icons.Default.ContentCopy,
                contentDescription = stringResource(R.string.generic_copy),
                modifier = Modifier.size(21.dp)
            )
        }
    ) as @Composable () -> Unit

    internal val deleteIcon: @Composable () -> Unit = composableLambdaInstance(
        -59661522,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Outlined.Delete,
                contentDescription = stringResource(R.string.generic_delete)
            )
        }
    ) as @Composable () -> Unit

    /**
     * The RowScope receiver lets this lambda fill a row-content slot. Unlike the icon and label
     * lambdas, it is not wrapped in composableLambdaInstance, so it stays an ordinary lambda
     * stored once in the field.
     */
    internal val shareText: @Composable RowScope.() -> Unit = {
            MarqueeText(
                text = stringResource(R.string.generic_share)
            )
        }

    internal val editInfoText: @Composable RowScope.() -> Unit = {
            MarqueeText(
                text = stringResource(R.string.control_manage_info_edit)
            )
        }

    /**
     * The label lambdas take no receiver, so they fit slots typed as a plain composable with no
     * arguments, and they render through Text rather than MarqueeText.
     */
    internal val nameLabel: @Composable () -> Unit = composableLambdaInstance(
        -1760158741,
        false,
        @Composable {
            Text(
                text = stringResource(R.string.control_manage_create_new_name)
            )
        }
    ) as @Composable () -> Unit

    internal val authorLabel: @Composable () -> Unit = composableLambdaInstance(
        -444924524,
        false,
        @Composable {
            Text(
                text = stringResource(R.string.control_manage_create_new_author)
            )
        }
    ) as @Composable () -> Unit

    internal val versionNameLabel: @Composable () -> Unit = composableLambdaInstance(
        2106985331,
        false,
        @Composable {
            Text(
                text = stringResource(R.string.control_manage_create_new_version_name)
            )
        }
    ) as @Composable () -> Unit

    /**
     * cancelText and createNewText share the same RowScope shape as shareText and differ only in
     * the string resource they show.
     */
    internal val cancelText: @Composable RowScope.() -> Unit = {
            MarqueeText(
                text = stringResource(R.string.generic_cancel)
            )
        }

    internal val createNewText: @Composable RowScope.() -> Unit = {
            MarqueeText(
                text = stringResource(R.string.control_manage_create_new)
            )
        }
}
