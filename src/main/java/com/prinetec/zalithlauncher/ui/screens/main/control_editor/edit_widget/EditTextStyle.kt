/*
 * Edits a widget's text: the default string, its alignment, and a list of language-tagged
 * alternatives held in the text's matchQueue. Each text change builds a copy of data.text and
 * assigns it back whole, while alignment is set directly on textAlignment. The content scrolls
 * vertically, so a long queue still fits a short container.
 */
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import com.prinetec.layer_controller.data.lang.LocalizedString

/**
 * Shared icon content for the alignment buttons. The layout direction is pinned to LTR because
 * AutoMirrored icons flip under RTL, which would make the Left icon point right in an RTL locale.
 */
private val alignmentIcon: (@Composable SingleChoiceSegmentedButtonRowScope.(TextAlignment) -> Unit) = { item ->
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // No description on the icon itself; the segmented button supplies alignment.name as its
        // content description.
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

/** 文本：默认文本，对齐，以及其他语言的文本（语言标签与文本，可添加、修改、删除） */
@Composable
internal fun EditTextStyle(data: ObservableWidget, modifier: Modifier = Modifier) {
    Column(modifier = modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Replaces only the default field in the text copy, so the matchQueue entries are kept.
        OutlinedTextField(
            value = data.text.default,
            onValueChange = { data.text = data.text.copy(default = it) },
            label = { Text(text = stringResource(R.string.control_editor_edit_text_default)) },
            modifier = Modifier.fillMaxWidth()
        )
        Text(text = stringResource(R.string.control_editor_edit_text_alignment))
        SingleChoiceSegmentedButtonRow {
            // itemShape gets the index and the entry count, so only the first and last buttons
            // take the rounded outer corners.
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
        Text(text = stringResource(R.string.control_editor_edit_translatable_other_tip), style = MaterialTheme.typography.labelMedium)
        // Read once per composition. The callbacks below build their new lists from this snapshot
        // and from the index each row was composed with.
        val queue = data.text.matchQueue
        // Writes a whole new text value whose matchQueue is the given list, keeping the default
        // string as it is.
        fun update(new: List<LocalizedString>) { data.text = data.text.copy(matchQueue = new) }
        // Rows are laid out by position without keys, so an entry is identified only by its index.
        queue.forEachIndexed { index, entry ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The tag is trimmed on every keystroke, so "en " is stored as "en" and a typed
                // space never stays.
                OutlinedTextField(
                    value = entry.languageTag, onValueChange = { tag -> update(queue.toMutableList().also { it[index] = entry.copy(languageTag = tag.trim()) }) },
                    label = { Text(text = stringResource(R.string.control_editor_edit_translatable_other_tag)) }, singleLine = true, modifier = Modifier.weight(0.4f)
                )
                // Unlike the tag, the value is stored untrimmed, so its leading and trailing
                // spaces are kept.
                OutlinedTextField(
                    value = entry.value, onValueChange = { value -> update(queue.toMutableList().also { it[index] = entry.copy(value = value) }) },
                    label = { Text(text = stringResource(R.string.control_editor_edit_translatable_other_value)) }, modifier = Modifier.weight(0.6f)
                )
                // Removes the row at this index and keeps the others in order. With a single
                // entry, the queue becomes empty.
                IconButton(onClick = { update(queue.filterIndexed { i, _ -> i != index }) }) { Icon(Icons.Outlined.Delete, stringResource(R.string.generic_delete)) }
            }
        }
        // Appends a new entry with an empty tag and an empty value, which the user then fills in.
        FilledTonalButton(onClick = { update(queue + LocalizedString("", "")) }) { Text(text = stringResource(R.string.control_editor_edit_translatable_other_add)) }
    }
}
