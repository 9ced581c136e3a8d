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
    internal val `lambda$2023266434`: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.generic_cancel)
        )
    }

    internal val `lambda$15583008`: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.generic_confirm)
        )
    }

    /**
     * Shows the same cancel text as the earlier cancel lambdas but is a separate instance, so its
     * callers do not share one object.
     */
    internal val `lambda$_774451224`: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.generic_cancel)
        )
    }

    internal val `lambda$_422776566`: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.generic_confirm)
        )
    }

    internal val `lambda$105704824`: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.generic_cancel)
        )
    }

    /**
     * Plain Text with no RowScope receiver, so it fits slots typed as () -> Unit, such as a text
     * field label.
     */
    internal val `lambda$_1214782342`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_label_username)
        )
    }

    internal val `lambda$_1152781584`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_label_email)
        )
    }

    /**
     * Uses the filled delete glyph, while the later delete lambda uses the outlined one. Both use
     * the same content description.
     */
    internal val `lambda$1506118256`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = stringResource(R.string.generic_delete),
            modifier = Modifier.size(24.dp)
        )
    }

    internal val `lambda$_451921761`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.generic_refresh),
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Drawn at 22 dp rather than the 24 dp used by the other icons here.
     */
    internal val `lambda$716067990`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ContentCopy,
            contentDescription = stringResource(R.string.account_local_uuid_copy),
            modifier = Modifier.size(22.dp)
        )
    }

    internal val `lambda$_194811753`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.DeleteOutline,
            contentDescription = stringResource(R.string.generic_delete),
            modifier = Modifier.size(24.dp)
        )
    }

    internal val `lambda$1625587094`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_change_skin)
        )
    }

    internal val `lambda$_1231275955`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_change_cape)
        )
    }

    internal val `lambda$975835976`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_local_uuid)
        )
    }

    /**
     * Shows the four tip strings in a fixed order as a full-width, padded column. Adding a tip
     * means adding a string resource and another Text below these.
     */
    internal val `lambda$439470443`: @Composable () -> Unit = {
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
    internal val `lambda$923324954`: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.account_change_skin_model_steve)
        )
    }

    internal val `lambda$993343491`: @Composable RowScope.() -> Unit = {
        MarqueeText(
            text = stringResource(R.string.account_change_skin_model_alex)
        )
    }

    internal val `lambda$1041439833`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.account_label_password)
        )
    }

    /**
     * Parameters are the cape, whether it is currently selected, its display text and the click
     * handler, in that order.
     */
    internal val `lambda$115127807`: @Composable (PlayerProfile.Cape, Boolean, String, () -> Unit) -> Unit =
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
