/*
 * Composable content lambdas for a server list screen are held as fields of one object. Each
 * lambda is created once and the same instance is reused wherever it is passed, rather than a new
 * lambda being built at each call site. Every lambda looks up its string resource when it is
 * composed, so the text follows the current configuration. Most are plain content slots; the last
 * two take a RowScope receiver.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * Staticly cached lambdas
 */
object `ComposableSingletons$ServerListScreenKt` {
    /**
     * The text colour is read from LocalContentColor during composition, so the label takes the
     * content colour of whatever container hosts it. copy then changes only the font size, setting
     * it to 12sp.
     */
    internal val searchLabel: @Composable () -> Unit =
        @Composable {
            Text(
                text = stringResource(R.string.generic_search),
                style = TextStyle(color = LocalContentColor.current).copy(fontSize = 12.sp)
            )
        }

    /**
     * No modifier is passed, so this icon keeps the Icon default size. The string is used as its
     * accessibility description.
     */
    internal val refreshIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.Refresh, stringResource(R.string.generic_refresh))
        }

    internal val joinIcon: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.PlayArrow, stringResource(R.string.main_launch_game))
        }

    /**
     * Fixed at 24dp, which is larger than the menu icons below: 20dp for refresh, edit and delete,
     * and 18dp for copy.
     */
    internal val moreIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Default.MoreHoriz, stringResource(R.string.generic_more), Modifier.size(24.dp)
            )
        }

    internal val refreshMenuText: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.generic_refresh))
        }

    internal val refreshMenuIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Default.Refresh, stringResource(R.string.generic_refresh), Modifier.size(20.dp)
            )
        }

    /**
     * Menu text and icon share one string resource, so the visible label and the icon description
     * always match.
     */
    internal val copyAddressText: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.servers_list_copy_server_address))
        }

    /**
     * At 18dp this is the smallest icon in the object.
     */
    internal val copyAddressIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Default.ContentCopy, stringResource(R.string.servers_list_copy_server_address), Modifier.size(18.dp)
            )
        }

    internal val editServerText: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.servers_list_edit_server))
        }

    internal val editServerIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Filled.Edit, stringResource(R.string.servers_list_edit_server), Modifier.size(20.dp)
            )
        }

    internal val deleteServerText: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.servers_list_delete_server))
        }

    internal val deleteServerIcon: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Filled.Delete, stringResource(R.string.servers_list_delete_server), Modifier.size(20.dp)
            )
        }

    /**
     * Name and address field labels are plain Text with no style override, unlike searchLabel.
     */
    internal val serverNameLabel: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.servers_list_add_server_name))
        }

    internal val serverIpLabel: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.servers_list_add_server_ip))
        }

    /**
     * The RowScope receiver means this lambda fits only slots typed as RowScope content. The body
     * never uses the receiver.
     */
    internal val cancelText: @Composable RowScope.() -> Unit =
        {
            MarqueeText(text = stringResource(R.string.generic_cancel))
        }

    internal val confirmText: @Composable RowScope.() -> Unit =
        {
            MarqueeText(text = stringResource(R.string.generic_confirm))
        }
}
