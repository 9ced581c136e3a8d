/*
 * Dialogs for button styles. The style list creates, copies, removes and opens styles through the
 * layout. The style editor writes a name, a light and a dark color set, and a corner radius
 * straight into an ObservableButtonStyle. Both use ColorField, a row that swaps itself for a color
 * picker while picking and reports the chosen color through onChange. The editor's local overload
 * turns the style's Long color values into Color and back.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_style

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prinetec.layer_controller.data.StyleColors
import com.prinetec.layer_controller.observable.ObservableButtonStyle
import com.prinetec.layer_controller.observable.ObservableControlLayout
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.MenuSliderLayout
import com.prinetec.zalithlauncher.ui.components.ColorPickerDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.LaunchedEffect
import com.prinetec.zalithlauncher.ui.screens.main.control_editor.uniqueName
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape

/** 按钮样式列表：新建、复制、删除，点一项编辑 */
@Composable
internal fun StyleListDialog(layout: ObservableControlLayout, onEdit: (ObservableButtonStyle) -> Unit, onClose: () -> Unit) {
    // Collected as state, so adding, copying or removing a style updates the list at once.
    val styles by layout.styles.collectAsStateWithLifecycle()
    // Base name for new styles; uniqueName adds the first free number to it.
    val newName = stringResource(R.string.control_editor_edit_style_config)
    Card {
        Column(modifier = Modifier.padding(12.dp)) {
            // The list is capped at 240 dp and scrolls beyond that, so the buttons below stay
            // reachable.
            Column(modifier = Modifier.heightIn(max = 240.dp).verticalScroll(rememberScrollState())) { styles.forEach { style ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Tapping the name hands the style to onEdit; the caller decides where to open
                    // it.
                    MarqueeText(text = style.name, modifier = Modifier.weight(1f).clickable { onEdit(style) }.padding(8.dp))
                    IconButton(onClick = { layout.copyStyle(style) }, content = copyIcon)
                    IconButton(onClick = { layout.removeStyle(style) }, content = deleteIcon)
                }
            } }
            Row(modifier = Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // For example, with base "S" and existing names "S 1" and "S 3", the new style is
                // named "S 2".
                FilledTonalButton(onClick = { layout.addStyle(uniqueName(newName, styles.map { it.name })) }, content = createNewLabel)
                FilledTonalButton(onClick = onClose, content = closeButtonLabel)
            }
        }
    }
}

/** 一种颜色：色块、名称与十六进制值，点开颜色选择 */
@Composable
internal fun ColorField(label: String, color: Color, onChange: (Color) -> Unit) {
    // Kept per field, so only the tapped color opens a picker, in place of its row.
    var picking by remember { mutableStateOf(false) }
    if (picking) {
        // 打开时滚动到颜色选择，使它的确认按钮可见
        val requester = remember { BringIntoViewRequester() }
        // Runs once when the picker first appears, because the key is Unit.
        LaunchedEffect(Unit) { requester.bringIntoView() }
        // Confirming passes the color to onChange and closes the picker; cancelling only closes
        // it.
        Box(modifier = Modifier.bringIntoViewRequester(requester)) { ColorPickerDialog(color, { onChange(it); picking = false }, { picking = false }) }
    } else {
        Row(modifier = Modifier.fillMaxWidth().clickable { picking = true }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // A swatch filled with the current color.
            Box(modifier = Modifier.size(24.dp).background(color, RoundedCornerShape(4.dp)))
            Text(text = label, modifier = Modifier.weight(1f).padding(horizontal = 8.dp))
            // toArgb gives a signed Int, and %X prints it as unsigned, so opaque red shows as
            // #FFFF0000 rather than a negative number.
            Text(text = "#%08X".format(color.toArgb()))
        }
    }
}

/** 编辑按钮样式：名称，浅色与深色的背景、文字与按下时的颜色，圆角 */
@Composable
internal fun EditStyleDialog(style: ObservableButtonStyle, onClose: () -> Unit) {
    // The style stores colors as Long. toArgb returns a signed Int that widens with sign
    // extension, so the mask keeps only the low 32 bits. For example, opaque white is -1 as an Int
    // and is stored as 0xFFFFFFFF (4294967295).
    @Composable
    fun ColorField(label: Int, value: Long, onChange: (Long) -> Unit) =
        ColorField(stringResource(label), Color(value)) { onChange(it.toArgb().toLong() and 0xFFFFFFFFL) }
    Card {
        // Capped at 260 dp and lazy, so both color groups and the radius slider scroll inside the
        // card.
        LazyColumn(modifier = Modifier.heightIn(max = 260.dp).padding(12.dp)) {
            item { OutlinedTextField(value = style.name, onValueChange = { style.name = it }, singleLine = true, label = configNameLabel) }
            // Two passes through the same items, first light and then dark, giving each set its
            // own header and fields.
            listOf(false, true).forEach { dark ->
                item(content = dividerItem)
                item {
                    Text(text = stringResource(if (dark) R.string.control_editor_edit_style_config_dark else R.string.control_editor_edit_style_config_light))
                }
                // The color set read for this pass. Each change copies it with one field replaced
                // and writes the whole set back.
                val colors = if (dark) style.dark else style.light
                // Writes to dark or light to match this pass, so a field in one group never
                // changes the other.
                val set = { c: StyleColors -> if (dark) style.dark = c else style.light = c }
                item { ColorField(R.string.control_editor_edit_style_config_background_color, colors.background) { set(colors.copy(background = it)) } }
                item { ColorField(R.string.control_editor_edit_style_config_content_color, colors.content) { set(colors.copy(content = it)) } }
                // Header for the pressed-state color that follows.
                item(content = configPressedLabel)
                item { ColorField(R.string.control_editor_edit_style_config_background_color, colors.pressedBackground) { set(colors.copy(pressedBackground = it)) } }
            }
            item(content = dividerItem)
            item(content = widgetRadiusLabel)
            // The radius ranges from 0 to 50, with an empty title because the label item sits
            // above it.
            item { MenuSliderLayout(Modifier.fillMaxWidth(), "", style.radius, { style.radius = it }, 0f..50f, unit = "dp") }
        }
        // Sits outside the scrolling list, so Close is always visible.
        FilledTonalButton(onClick = onClose, modifier = Modifier.padding(12.dp), content = closeButtonLabel)
    }
}
