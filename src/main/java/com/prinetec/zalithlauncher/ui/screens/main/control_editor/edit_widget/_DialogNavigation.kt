/*
 * Draws the category tabs of the widget editor as a row of navigation items, one per category icon
 * lambda, and reports the tapped index to the caller.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Style
import androidx.compose.material.icons.outlined.TextFormat
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.runtime.Composable

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.screens.content.elements.CategoryIcon
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.NavigationRailItem

/**
 * Each category icon is a top-level lambda, so the list below reuses the same instances.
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

/** 控件编辑对话框的四个分类：信息、文本、事件、样式；按钮没有的分类不显示 */
@Composable
internal fun DialogNavigation(selected: Int, isButton: Boolean, onSelect: (Int) -> Unit) {
    Row {
        // Indices stay fixed at 0 to 3 even when the events tab at index 2 is hidden, so a tab
        // index always equals the pager page it selects.
        listOf(infoCategoryIcon, textCategoryIcon, eventCategoryIcon, styleCategoryIcon).forEachIndexed { index, icon ->
            if (index != 2 || isButton) NavigationRailItem(selected = selected == index, onClick = { onSelect(index) }, icon = icon)
        }
    }
}
