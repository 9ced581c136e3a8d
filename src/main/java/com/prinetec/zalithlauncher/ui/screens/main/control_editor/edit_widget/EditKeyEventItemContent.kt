/*
 * Renders one click event from a list as a full-width editable row, and its delete action removes
 * that event from the shared control data.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.prinetec.layer_controller.event.ClickEvent
import com.prinetec.layer_controller.observable.ObservableNormalData

class EditKeyEventItemContent(private val items: List<ClickEvent>, private val data: ObservableNormalData, private val layerName: (String) -> String = { it }) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, and the row shows the event at that position.
        val item = items[index]
        EditKeyItem(
            modifier = Modifier.fillMaxWidth(),
            info = item,
            layerName = layerName,
            onDelete = { data.removeEvent(item) }
        )
    }
}
