/*
 * Lays out the position and size editors of a widget as a lazy column of four sliders between two
 * spacer items. Each slider reads a property of the ObservableWidget, and its callback writes the
 * new value straight back, so there is no local state to keep in step.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.fillMaxWidth
import com.prinetec.layer_controller.observable.ObservableWidget
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MenuSliderLayout
import androidx.compose.ui.res.stringResource

/**
 * Kept as a top-level value so that every composition passes the same lambda instance to item().
 */
private val spacerItemBefore: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(4.dp))
}

private val spacerItemAfter: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(4.dp))
}

/** 位置（千分比）与尺寸（dp） */
@Composable
internal fun BasicInfoEdit(data: ObservableWidget, modifier: Modifier = Modifier) {
    LazyColumn(modifier = modifier) {
        item(content = spacerItemBefore)
        // X and Y are handed over as floats, with a slider range of 0 to 1000.
        item { MenuSliderLayout(Modifier.fillMaxWidth(), stringResource(R.string.control_editor_edit_position_x), data.x, { data.x = it }, 0f..1000f, unit = "‰") }
        item { MenuSliderLayout(Modifier.fillMaxWidth(), stringResource(R.string.control_editor_edit_position_y), data.y, { data.y = it }, 0f..1000f, unit = "‰") }
        // Width and height are floats, but the slider gets them as Int, so a width of 37.8 is
        // shown as 37. The callback turns the Int back into a Float, and the range is 10 to 400.
        item { MenuSliderLayout(Modifier.fillMaxWidth(), stringResource(R.string.control_editor_edit_size_width), data.width.toInt(), { data.width = it.toFloat() }, 10f..400f, unit = "dp") }
        item { MenuSliderLayout(Modifier.fillMaxWidth(), stringResource(R.string.control_editor_edit_size_height), data.height.toInt(), { data.height = it.toFloat() }, 10f..400f, unit = "dp") }
        item(content = spacerItemAfter)
    }
}
