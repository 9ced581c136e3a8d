package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Style
import androidx.compose.material.icons.outlined.TextFormat
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.runtime.Composable

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.screens.content.elements.CategoryIcon

/**
 * Each category pairs an icon with its title resource; as top-level vals they are created once and
 * reused on every recomposition.
 */
private val infoCategoryIcon: @Composable () -> Unit = {
    CategoryIcon(icon = Icons.Outlined.Info, title = R.string.control_editor_edit_category_info)
}

private val textCategoryIcon: @Composable () -> Unit = {
    CategoryIcon(icon = Icons.Outlined.TextFormat, title = R.string.control_editor_edit_text)
}

private val eventCategoryIcon: @Composable () -> Unit = {
    CategoryIcon(icon = Icons.Outlined.TouchApp, title = R.string.control_editor_edit_category_event)
}

private val styleCategoryIcon: @Composable () -> Unit = {
    CategoryIcon(icon = Icons.Outlined.Style, title = R.string.control_editor_edit_category_style)
}
