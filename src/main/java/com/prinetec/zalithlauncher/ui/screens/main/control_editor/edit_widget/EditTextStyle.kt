package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.FormatAlignLeft
import androidx.compose.material.icons.automirrored.filled.FormatAlignRight
import androidx.compose.material.icons.filled.FormatAlignCenter
import androidx.compose.material3.Icon
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.prinetec.layer_controller.data.TextAlignment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.prinetec.layer_controller.observable.ObservableWidget
import com.prinetec.zalithlauncher.R

/**
 * Forces left-to-right so the auto-mirrored icons never flip; under RTL the Left icon would
 * otherwise show right alignment.
 */
private val alignmentIcon: (@Composable SingleChoiceSegmentedButtonRowScope.(TextAlignment) -> Unit) = { item ->
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Icon(
            imageVector = when (item) {
                TextAlignment.Left -> Icons.AutoMirrored.Filled.FormatAlignLeft
                TextAlignment.Center -> Icons.Default.FormatAlignCenter
                TextAlignment.Right -> Icons.AutoMirrored.Filled.FormatAlignRight
            },
            contentDescription = null
        )
    }
}

/** 文本（默认文本，其余语言保留）与对齐 */
@Composable
internal fun EditTextStyle(data: ObservableWidget, modifier: Modifier = Modifier) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = data.text.default,
            onValueChange = { data.text = data.text.copy(default = it) },
            label = { Text(text = stringResource(R.string.control_editor_edit_text_default)) },
            modifier = Modifier.fillMaxWidth()
        )
        Text(text = stringResource(R.string.control_editor_edit_text_alignment))
        SingleChoiceSegmentedButtonRow {
            TextAlignment.entries.forEachIndexed { index, alignment ->
                SegmentedButton(
                    selected = data.textAlignment == alignment,
                    onClick = { data.textAlignment = alignment },
                    shape = SegmentedButtonDefaults.itemShape(index, TextAlignment.entries.size),
                    modifier = Modifier.semantics { contentDescription = alignment.name },
                    label = { alignmentIcon(alignment) }
                )
            }
        }
    }
}
