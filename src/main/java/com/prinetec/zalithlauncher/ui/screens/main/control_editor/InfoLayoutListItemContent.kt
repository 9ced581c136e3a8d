/*
 * Draws one row of a lazy list of choices for the item at the given index, with a radio button
 * beside scrolling label text. Tapping the whole row or the radio button calls onItemClick with
 * the same four values: the current selection, the callback, the shared expanded state and the
 * tapped item. Both tap targets therefore behave the same.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.ui.components.MarqueeText

internal class InfoLayoutListItemContent<T>(
    private val items: List<T>,
    private val modifier: Modifier,
    private val getItemText: @Composable (T) -> String,
    private val selectedItem: T,
    private val onItemSelected: (T) -> Unit,
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must lie within items, or this lookup throws.
        val item = items[index]
        Row(
            modifier = modifier
                .clip(MaterialTheme.shapes.medium)
                .clickable { onItemClick(selectedItem, onItemSelected, expanded, item) }
            ,
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(
                selected = selectedItem == item,
                onClick = {
                    onItemClick(selectedItem, onItemSelected, expanded, item)
                }
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                MarqueeText(
                    text = getItemText(item),
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/** 选中另一项时通知 [onItemSelected]，然后收起列表 */
private fun <T> onItemClick(selectedItem: T, onItemSelected: (T) -> Unit, expanded: MutableState<Boolean>, item: T) {
    if (item != selectedItem) onItemSelected(item)
    expanded.value = false
}
