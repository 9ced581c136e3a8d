/*
 * Keeps the color picker's fixed slot contents as private top-level composable lambdas, so every
 * use shares one instance instead of building a new lambda at each call site.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.prinetec.zalithlauncher.R

/**
 * The content description comes from a string resource, so accessibility services announce the
 * hex-editing action in the current locale.
 */
private val ColorPickerEditHexIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Edit,
        contentDescription = stringResource(R.string.theme_color_picker_edit_hex)
    )
}

private val ColorPickerCancelButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_cancel)
    )
}

private val ColorPickerConfirmButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_confirm)
    )
}

/** 以十六进制 ARGB 文本解析颜色，无效时为 null */
internal fun parseHexColor(text: String): Color? =
    text.removePrefix("#").takeIf { it.length == 6 || it.length == 8 }
        ?.toLongOrNull(16)
        ?.let { value -> Color(if (text.removePrefix("#").length == 6) value or 0xFF000000 else value) }

/**
 * 颜色选择：编辑十六进制值并预览，确认后交给 [onColorChanged]。显示在调用处（编辑器的面板之中），不另开窗口
 */
@Composable
fun ColorPickerDialog(
    initialColor: Color,
    onColorChanged: (Color) -> Unit,
    onDismissRequest: () -> Unit
) {
    var text by remember { mutableStateOf("%08X".format(initialColor.toArgb())) }
    val color = parseHexColor(text)
    Column(modifier = Modifier.padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(32.dp)
                .clip(MaterialTheme.shapes.medium)
                .background(color ?: initialColor)
        )
        OutlinedTextField(
            value = text,
            onValueChange = { text = it },
            leadingIcon = ColorPickerEditHexIcon,
            isError = color == null,
            singleLine = true
        )
        Row(modifier = Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilledTonalButton(onClick = onDismissRequest, content = ColorPickerCancelButtonText)
            Button(onClick = { color?.let(onColorChanged) }, enabled = color != null, content = ColorPickerConfirmButtonText)
        }
    }
}
