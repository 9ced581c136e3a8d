/*
 * Edits the six colors of a joystick style, split across two tabbed pages of three color fields
 * each. Each field shows a current value from the config and calls a setter built from the same
 * config, so changes apply at once and there is no confirm step. The tab row owns the selected
 * index, and the pager follows it. In layout mode the dialog also shows a title and an optional
 * delete button that only reports back through onDelete.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_joystick

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.layer_controller.observable.ObservableJoystickStyleConfig
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_style.ColorField

/**
 * 摇杆样式：摇杆与背景两页共六种颜色。[mode] 为控制布局时编辑布局自己的样式，可用 [onDelete] 删除它
 */
@Composable
fun EditJoystickStyleDialog(config: ObservableJoystickStyleConfig, mode: EditJoystickStyleMode, onDelete: (() -> Unit)? = null, onClose: () -> Unit) {
    // Two tabs, so the pager has two pages. The order here must match the order of the two groups
    // in colors, because the page index picks a group.
    val tabs = listOf(TabItem(R.string.control_editor_special_joystick_style_joystick_color), TabItem(R.string.control_editor_edit_style_config_background_color))
    // Index of the active tab, starting on the first page.
    val selectedTab = remember { mutableIntStateOf(0) }
    val pagerState = rememberPagerState { tabs.size }
    // Restarts whenever the selected index changes and passes the pager state along. Because
    // swiping is turned off below, tab clicks are what move the pager.
    LaunchedEffect(selectedTab.intValue) { scrollToSelectedTab(pagerState, selectedTab) }
    // One group per page. Each entry holds a label resource, the current color and the setter that
    // writes that color back into config.
    val colors: List<List<Triple<Int, Color, (Color) -> Unit>>> = listOf(
        listOf(
            Triple(R.string.control_editor_special_joystick_style_joystick_color, config.joystickColor, StyleConfigJoystickColor(config)),
            Triple(R.string.control_editor_special_joystick_style_joystick_can_lock_color, config.joystickCanLockColor, StyleConfigJoystickCanLockColor(config)),
            Triple(R.string.control_editor_special_joystick_style_joystick_locked_color, config.joystickLockedColor, StyleConfigJoystickLockedColor(config))
        ),
        listOf(
            Triple(R.string.control_editor_edit_style_config_background_color, config.backgroundColor, StyleConfigBackgroundColor(config)),
            Triple(R.string.control_editor_edit_style_config_border_color, config.borderColor, StyleConfigBorderColor(config)),
            Triple(R.string.control_editor_special_joystick_style_lock_mark_color, config.lockMarkColor, StyleConfigLockMarkColor(config))
        )
    )
    Card {
        // The title is shown only when editing a layout's own style.
        if (mode == EditJoystickStyleMode.ControlLayout) Text(text = stringResource(R.string.control_editor_special_joystick_style), modifier = Modifier.padding(12.dp))
        TabRow(selectedTabIndex = selectedTab.intValue) {
            tabs.forEachIndexed { index, tab ->
                Tab(selected = selectedTab.intValue == index, onClick = { selectedTab.intValue = index }, text = { Text(text = stringResource(tab.titleRes)) })
            }
        }
        // User scrolling is disabled, so the visible page changes only through the selected tab.
        HorizontalPager(state = pagerState, userScrollEnabled = false) { page ->
            LazyColumn(modifier = Modifier.heightIn(max = 200.dp).padding(12.dp)) {
                item(content = `ComposableSingletons$EditStyleDialogKt`.spacerItemBefore)
                // The page index must stay below the size of colors, which holds because both tabs
                // and colors have two entries.
                colors[page].forEach { (label, color, onChange) -> item { ColorField(stringResource(label), color, onChange) } }
                item(content = `ComposableSingletons$EditStyleDialogKt`.spacerItemAfter)
            }
        }
        Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The delete button needs both layout mode and a callback; otherwise Close alone takes
            // the full row width.
            if (mode == EditJoystickStyleMode.ControlLayout && onDelete != null) {
                FilledTonalButton(onClick = onDelete, modifier = Modifier.weight(1f)) { Text(text = stringResource(R.string.generic_delete)) }
            }
            FilledTonalButton(onClick = onClose, modifier = Modifier.weight(1f)) { Text(text = stringResource(R.string.generic_close)) }
        }
    }
}
