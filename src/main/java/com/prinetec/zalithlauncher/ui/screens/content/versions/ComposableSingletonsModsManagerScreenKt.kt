package com.prinetec.zalithlauncher.ui.screens.content.versions

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Deselect
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

import com.prinetec.zalithlauncher.R

/**
 * Every lambda here captures no state, so one shared instance of each can be reused across
 * recompositions instead of being rebuilt each time.
 */
internal object `ComposableSingletons$ModsManagerScreenKt` {
    internal val `lambda$119103637`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.FilterAlt,
            contentDescription = stringResource(R.string.mods_update_task_filter)
        )
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    internal val `lambda$_379285659`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = null
        )
    }

    internal val `lambda$_1365469314`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Default.Sort,
            contentDescription = stringResource(R.string.sort_by)
        )
    }

    /**
     * The color is read from LocalContentColor so the text follows whatever content color encloses
     * it, while the size stays fixed at 12.sp rather than coming from the theme typography.
     */
    internal val `lambda$1604224922`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.generic_search),
            style = TextStyle(color = LocalContentColor.current).copy(fontSize = 12.sp)
        )
    }

    internal val `lambda$_2043075036`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Update,
            contentDescription = null
        )
    }

    internal val `lambda$437334943`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = null
        )
    }

    internal val `lambda$_2099649592`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.SelectAll,
            contentDescription = null
        )
    }

    internal val `lambda$_175268697`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Deselect,
            contentDescription = null
        )
    }

    internal val `lambda$162548855`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.generic_refresh)
        )
    }

    /**
     * Takes a ColumnScope receiver because WarningItem calls its content inside a column scope.
     */
    internal val `lambda$_416411126`: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mods_manage_no_loader),
            style = MaterialTheme.typography.titleSmall
        )
    }

    /**
     * This reads `lambda$_416411126` while the object initializes, and properties initialize in
     * declaration order, so that property must stay declared above this one or it would still be
     * null here.
     */
    internal val `lambda$1570761307`: @Composable LazyItemScope.() -> Unit = {
        WarningItem(
            modifier = Modifier.fillMaxWidth(),
            content = `lambda$_416411126`
        )
    }

    /**
     * Unlike the decorative icons, this one is described with a string resource, so screen readers
     * announce it.
     */
    internal val `lambda$_213440959`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = stringResource(R.string.generic_refresh)
        )
    }

    internal val `lambda$_146323688`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = stringResource(R.string.mods_manage_info)
        )
    }

    internal val `lambda$_689134147`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = stringResource(R.string.generic_delete)
        )
    }

    internal val `lambda$_637237497`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Block,
            contentDescription = null
        )
    }

    internal val `lambda$133286991`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mods_manage_info))
    }

    internal val `lambda$_501714420`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = stringResource(R.string.mods_manage_info)
        )
    }
}
