/*
 * Defines fixed composable content for a style list: row-scoped MarqueeText labels for the create
 * and close buttons, and receiverless outlined icons for copy and delete actions.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_style

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CopyAll
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

internal val createNewLabel: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(R.string.control_manage_create_new))
}

/**
 * Shares its name with a value in the edit_layer package, but different packages keep the two
 * separate.
 */
internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(R.string.generic_close))
}

/**
 * The icon has no visible text, so contentDescription supplies the localized copy string to
 * accessibility services.
 */
internal val copyIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.CopyAll, contentDescription = stringResource(R.string.generic_copy))
}

internal val deleteIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Delete, contentDescription = stringResource(R.string.generic_delete))
}
