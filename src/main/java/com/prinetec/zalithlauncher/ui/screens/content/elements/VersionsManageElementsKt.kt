/*
 * Supplies reusable composable slot contents for the version-management screen: labels, icons, and
 * a warning title and message that callers hand to dialogs, menus and buttons. Each is a top-level
 * val holding one lambda instance, so a caller passing it as a slot gets the same object on every
 * recomposition. All text is read through stringResource when the lambda runs, so it follows the
 * current configuration's resources. Menu and small icons are 20.dp, while the settings and more
 * icons are 24.dp.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FileCopy
import androidx.compose.material.icons.filled.FolderZip
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * Same glyph and description as moreIcon, but at 20.dp for tighter rows.
 */
internal val smallMoreIcon: @Composable () -> Unit = {
    Icon(Icons.Default.MoreHoriz, stringResource(R.string.generic_more), Modifier.size(20.dp))
}

internal val renameText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.generic_rename))
}

internal val renameIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = stringResource(R.string.generic_rename),
        modifier = Modifier.size(20.dp)
    )
}

internal val deleteText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.generic_delete))
}

internal val deleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.generic_delete),
        modifier = Modifier.size(20.dp)
    )
}

internal val gamePathEditTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.versions_manage_game_path_edit_title))
}

/**
 * Emits four sibling nodes without a container, so the caller's layout decides how they are
 * arranged; inside a Column the spacer leaves 4.dp between the tip and the warning. The last line
 * is a fixed path text rather than a string resource, so it is not localized.
 */
internal val cleanupMessage: @Composable () -> Unit = {
    Text(text = stringResource(R.string.versions_manage_cleanup_tip))
    Spacer(Modifier.height(4.dp))
    Text(text = stringResource(R.string.versions_manage_cleanup_warning))
    Text(text = "../assets/..")
}

/**
 * Takes a RowScope receiver so it fits row-scoped content slots, such as the content parameter of
 * a material3 Button.
 */
internal val cancelButtonContent: @Composable (RowScope.() -> Unit) = {
    MarqueeText(text = stringResource(R.string.generic_cancel))
}

/**
 * Takes titleLarge from the current MaterialTheme, so its size follows the theme's typography.
 */
internal val warningTitle: @Composable () -> Unit = {
    Text(text = stringResource(R.string.generic_warning), style = MaterialTheme.typography.titleLarge)
}

/**
 * The flag picks the drawable: true shows ic_pinned_filled and false shows ic_pinned_outlined.
 * Both are turned 45 degrees, and with no size modifier Icon's default sizing applies.
 */
internal val pinIcon: @Composable (Boolean) -> Unit = { filled ->
    Icon(
        painter = if (filled) painterResource(R.drawable.ic_pinned_filled) else painterResource(R.drawable.ic_pinned_outlined),
        contentDescription = stringResource(R.string.versions_manage_pin),
        modifier = Modifier.rotate(45f)
    )
}

/**
 * Sized at 24.dp like moreIcon, rather than the 20.dp used by the menu icons.
 */
internal val settingsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = stringResource(R.string.versions_manage_settings),
        modifier = Modifier.size(24.dp)
    )
}

internal val moreIcon: @Composable () -> Unit = {
    Icon(Icons.Default.MoreHoriz, stringResource(R.string.generic_more), Modifier.size(24.dp))
}

/**
 * Shows the same text as renameText. Each menu Icon below reads the same string resource as its
 * paired Text for its contentDescription, so the label and accessibility text match.
 */
internal val renameMenuText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.generic_rename))
}

internal val renameMenuIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Edit,
        contentDescription = stringResource(R.string.generic_rename),
        modifier = Modifier.size(20.dp)
    )
}

internal val copyMenuText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.generic_copy))
}

internal val copyMenuIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.FileCopy,
        contentDescription = stringResource(R.string.generic_copy),
        modifier = Modifier.size(20.dp)
    )
}

internal val exportMenuText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.versions_export))
}

internal val exportMenuIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.FolderZip,
        contentDescription = stringResource(R.string.versions_export),
        modifier = Modifier.size(20.dp)
    )
}

internal val deleteMenuText: @Composable () -> Unit = {
    Text(text = stringResource(R.string.generic_delete))
}

internal val deleteMenuIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.generic_delete),
        modifier = Modifier.size(20.dp)
    )
}
