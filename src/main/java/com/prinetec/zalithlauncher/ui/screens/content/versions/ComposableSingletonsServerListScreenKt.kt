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
     * Each lambda is created once and shared, so callers pass the same instance on every
     * recomposition and Compose can treat the parameter as unchanged.
     */
    internal val `lambda$-402365995`: @Composable () -> Unit =
        @Composable {
            // The color comes from LocalContentColor wherever this label composes, so it follows
            // the enclosing content color; only the font size is fixed, at 12sp.
            Text(
                text = stringResource(R.string.generic_search),
                style = TextStyle(color = LocalContentColor.current).copy(fontSize = 12.sp)
            )
        }

    internal val `lambda$1737412850`: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.Refresh, stringResource(R.string.generic_refresh))
        }

    internal val `lambda$898158703`: @Composable () -> Unit =
        @Composable {
            Icon(Icons.Default.PlayArrow, stringResource(R.string.main_launch_game))
        }

    internal val `lambda$504637481`: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Default.MoreHoriz, stringResource(R.string.generic_more), Modifier.size(24.dp)
            )
        }

    internal val `lambda$480502482`: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.generic_refresh))
        }

    internal val `lambda$-259771051`: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Default.Refresh, stringResource(R.string.generic_refresh), Modifier.size(20.dp)
            )
        }

    internal val `lambda$-1171486199`: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.servers_list_copy_server_address))
        }

    internal val `lambda$390219724`: @Composable () -> Unit =
        @Composable {
            // Drawn at 18dp, smaller than the 20dp used by the refresh, edit and delete icons.
            Icon(
                Icons.Default.ContentCopy, stringResource(R.string.servers_list_copy_server_address), Modifier.size(18.dp)
            )
        }

    internal val `lambda$-1905902518`: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.servers_list_edit_server))
        }

    internal val `lambda$-344196595`: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Filled.Edit, stringResource(R.string.servers_list_edit_server), Modifier.size(20.dp)
            )
        }

    internal val `lambda$1654648459`: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.servers_list_delete_server))
        }

    internal val `lambda$-1078612914`: @Composable () -> Unit =
        @Composable {
            Icon(
                Icons.Filled.Delete, stringResource(R.string.servers_list_delete_server), Modifier.size(20.dp)
            )
        }

    internal val `lambda$845397383`: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.servers_list_add_server_name))
        }

    internal val `lambda$1881052798`: @Composable () -> Unit =
        @Composable {
            Text(stringResource(R.string.servers_list_add_server_ip))
        }

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, which lay out their
     * content in a Row, so this can be passed to a button directly.
     */
    internal val `lambda$135177615`: @Composable RowScope.() -> Unit =
        {
            MarqueeText(text = stringResource(R.string.generic_cancel))
        }

    /**
     * Same RowScope shape as the cancel label, so both dialog buttons take their content the same
     * way.
     */
    internal val `lambda$2028787501`: @Composable RowScope.() -> Unit =
        {
            MarqueeText(text = stringResource(R.string.generic_confirm))
        }
}
