/*
 * Two small dialogs for control layers. One edits a layer's name and hands delete and close back
 * to the caller. The other lists every layer with a checkbox that adds or removes a switch-layer
 * click event on a normal widget. Both write straight into the observable objects, so there is no
 * separate confirm or cancel.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_layer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.prinetec.layer_controller.event.ClickEvent
import com.prinetec.layer_controller.observable.ObservableControlLayer
import com.prinetec.layer_controller.observable.ObservableNormalData
import com.prinetec.zalithlauncher.R

/** 控制层属性：名称，删除，关闭 */
@Composable
internal fun EditControlLayerDialog(layer: ObservableControlLayer, onDelete: () -> Unit, onClose: () -> Unit) {
    Card {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each keystroke sets the layer name directly, so the name updates live in the layer
            // list and cannot be reverted from here.
            OutlinedTextField(value = layer.name, onValueChange = { layer.name = it }, singleLine = true, label = attributeNameLabel)
            Row(modifier = Modifier.align(Alignment.End), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only reports the request; the caller removes the layer and clears any state tied
                // to it.
                FilledTonalButton(onClick = onDelete, content = deleteButtonLabel)
                FilledTonalButton(onClick = onClose, content = closeButtonLabel)
            }
        }
    }
}

/** 按下按钮时切换所选控制层的显示与隐藏 */
@Composable
internal fun EditSwitchLayersVisibilityDialog(data: ObservableNormalData, layers: List<ObservableControlLayer>, onClose: () -> Unit) {
    // The event list is collected as state, so the checkboxes follow changes made from here or
    // anywhere else.
    val events by data.clickEvents.collectAsStateWithLifecycle()
    Card {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(text = stringResource(R.string.control_editor_edit_switch_layers))
            // One row per layer, each tied to a SwitchLayer event built from that layer's uuid.
            layers.forEach { layer ->
                val event = ClickEvent(ClickEvent.Type.SwitchLayer, layer.uuid)
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // Checked when a matching event is already in the list; ticking adds that
                    // event and unticking removes it.
                    Checkbox(checked = event in events, onCheckedChange = { if (it) data.addEvent(event) else data.removeEvent(event) })
                    Text(text = layer.name)
                }
            }
            FilledTonalButton(onClick = onClose, modifier = Modifier.align(Alignment.End), content = visibilityCloseButtonLabel)
        }
    }
}
