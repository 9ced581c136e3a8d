/*
 * Holds a set of fixed composable lambdas (icons, text labels and one warning list item) as
 * properties of a single object, so the same lambda instances can be passed into slots wherever
 * they are used. Each lambda only describes UI. Its string resources are looked up when it is
 * composed, so the text follows the configuration in effect at that moment. The warning item
 * builds on the no-loader text lambda, which ties the two together through the object's
 * initialization order.
 */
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
 * Every property is assigned once, when the object is first accessed, so repeated reads return the
 * same instance rather than a fresh lambda each time.
 */
internal object `ComposableSingletons$ModsManagerScreenKt` {
    internal val filterIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.FilterAlt,
            contentDescription = stringResource(R.string.mods_update_task_filter)
        )
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it
     * and its meaning must come from the surrounding control.
     */
    internal val filterCheckIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = null
        )
    }

    internal val sortIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Default.Sort,
            contentDescription = stringResource(R.string.sort_by)
        )
    }

    /**
     * The colour is read from LocalContentColor at composition time, so the label picks up
     * whatever content colour its container provides, while copy keeps that colour and fixes the
     * size at 12sp.
     */
    internal val searchLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.generic_search),
            style = TextStyle(color = LocalContentColor.current).copy(fontSize = 12.sp)
        )
    }

    internal val updateIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Update,
            contentDescription = null
        )
    }

    internal val deleteSelectedIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = null
        )
    }

    internal val selectAllIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.SelectAll,
            contentDescription = null
        )
    }

    internal val deselectAllIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Deselect,
            contentDescription = null
        )
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.generic_refresh)
        )
    }

    /**
     * The ColumnScope receiver means this can only be invoked where a ColumnScope is available,
     * such as WarningItem's content slot, even though the body uses no scope members.
     */
    internal val noLoaderText: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mods_manage_no_loader),
            style = MaterialTheme.typography.titleSmall
        )
    }

    /**
     * This reads noLoaderText while the object initializes, and properties initialize in
     * declaration order, so that property must stay declared above this one or it would still be
     * null here.
     */
    internal val noLoaderWarningItem: @Composable LazyItemScope.() -> Unit = {
        WarningItem(
            modifier = Modifier.fillMaxWidth(),
            content = noLoaderText
        )
    }

    /**
     * This shares its description with refreshIcon but draws the outlined glyph instead of the
     * filled one.
     */
    internal val reloadInfoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Refresh,
            contentDescription = stringResource(R.string.generic_refresh)
        )
    }

    /**
     * This has the same glyph and description as infoIcon, yet it is a separate instance, so the
     * two can be changed independently.
     */
    internal val loadInfoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = stringResource(R.string.mods_manage_info)
        )
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Delete,
            contentDescription = stringResource(R.string.generic_delete)
        )
    }

    /**
     * Like the other icons without a description, this carries no accessible label of its own.
     */
    internal val disabledIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Block,
            contentDescription = null
        )
    }

    /**
     * No style is given, so the text inherits the LocalTextStyle and content colour of whichever
     * slot hosts it.
     */
    internal val infoText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.mods_manage_info))
    }

    internal val infoIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = stringResource(R.string.mods_manage_info)
        )
    }
}
