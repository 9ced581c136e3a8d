/*
 * Holds fixed composable pieces for the account screens: cancel and confirm button labels, text
 * field labels, icon buttons' icons, a four-line tip block, skin model choices and a cape row
 * renderer. Each piece is a val in one object, so every read returns the same lambda instance.
 * Only the cape renderer takes arguments; the rest draw a string resource or icon and nothing
 * else. The values are independent, share no state and can be read in any order.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.account.wardrobe.EmptyCape
import com.prinetec.zalithlauncher.game.account.yggdrasil.PlayerProfile
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.SimpleListItem

/**
 * Every member is created once, when the object is first used, and is kept for the life of the
 * process.
 */
internal object `ComposableSingletons$AccountElementsKt` {
    /**
     * The RowScope receiver means this can only be passed where a Row-scoped content slot is
     * expected. MarqueeText scrolls the label when it does not fit.
     */
    internal val deleteCancelText: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.generic_cancel)
        )
    }

    internal val deleteConfirmText: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.generic_confirm)
        )
    }

    /**
     * Shows the same cancel text as the earlier cancel lambdas but is a separate instance, so its
     * callers do not share one object.
     */
    internal val cancelText: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.generic_cancel)
        )
    }

    internal val confirmText: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.generic_confirm)
        )
    }

    internal val otherCancelText: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.generic_cancel)
        )
    }

    /**
     * Plain Text with no RowScope receiver, so it fits slots typed as () -> Unit, such as a text
     * field label.
     */
    internal val usernameLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_label_username)
        )
    }

    internal val emailLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_label_email)
        )
    }

    /**
     * Uses the filled delete glyph, while the later delete lambda uses the outlined one. Both use
     * the same content description.
     */
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = stringResource(R.string.generic_delete),
            modifier = Modifier.size(24.dp)
        )
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.generic_refresh),
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Drawn at 22 dp rather than the 24 dp used by the other icons here.
     */
    internal val copyUuidIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = stringResource(R.string.account_local_uuid_copy),
            modifier = Modifier.size(22.dp)
        )
    }

    internal val deleteServerIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.DeleteOutline,
            contentDescription = stringResource(R.string.generic_delete),
            modifier = Modifier.size(24.dp)
        )
    }

    internal val changeSkinText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_change_skin)
        )
    }

    internal val changeCapeText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_change_cape)
        )
    }

    internal val localUuidText: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_local_uuid)
        )
    }

    /**
     * Shows the four tip strings in a fixed order as a full-width, padded column. Adding a tip
     * means adding a string resource and another Text below these.
     */
    internal val localUuidTips: @Composable () -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(8.dp)
        ) {
            Text(
                text = stringResource(R.string.account_local_uuid_tip_1),
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                text = stringResource(R.string.account_local_uuid_tip_2),
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                text = stringResource(R.string.account_local_uuid_tip_3),
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                text = stringResource(R.string.account_local_uuid_tip_4),
                style = MaterialTheme.typography.labelMedium
            )
        }
    }

    /**
     * Label for the Steve skin model choice; the Alex lambda below pairs with it.
     */
    internal val steveModelText: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.account_change_skin_model_steve)
        )
    }

    internal val alexModelText: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.account_change_skin_model_alex)
        )
    }

    internal val passwordLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_label_password)
        )
    }

    /**
     * Parameters are the cape, whether it is currently selected, its display text and the click
     * handler, in that order.
     */
    internal val capeItem: @Composable (PlayerProfile.Cape, Boolean, String, () -> Unit) -> Unit =
        { cape, isCurrent, text, onClick ->
            // The empty cape has no avatar; it is shown as a plain list item instead
            val bitmap = remember(cape) {
                // For example, passing EmptyCape skips avatar loading and sends the row to
                // SimpleListItem.
                if (cape != EmptyCape) {
                    // Asks for a 32-pixel avatar. Because of remember(cape), it runs again only
                    // when a different cape is passed, not on every recomposition.
                    getCapeAvatar(cape, 32)
                } else {
                    null
                }
            }

            if (bitmap != null) {
                // Used only when a bitmap exists, so the row shows the cape image beside the text.
                CapeListItem(
                    Modifier.fillMaxWidth(),
                    isCurrent,
                    text,
                    bitmap,
                    onClick
                )
            } else {
                // Any null bitmap ends up here, including the EmptyCape case. The row keeps the
                // same selection state and click handling but shows no image.
                SimpleListItem(
                    Modifier.fillMaxWidth(),
                    isCurrent,
                    text,
                    onClick = onClick
                )
            }
        }
}
