package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R

/**
 * The label is resolved during composition, so it follows the current locale.
 */
private val deleteIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.Delete, stringResource(R.string.generic_delete))
}
