/*
 * Shows a card listing every given layer by name. Tapping one adds a clone of the widget to that
 * layer and then dismisses; the cancel button only dismisses.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinetec.layer_controller.observable.ObservableControlLayer
import com.prinetec.layer_controller.observable.ObservableWidget

/**
 * Top-level so that the cancel button gets the same content lambda on every composition.
 */
private val cancelButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(R.string.generic_cancel))
}

/** 把控件复制到所选的控制层 */
@Composable
internal fun CloneWidgetDialog(widget: ObservableWidget, layers: List<ObservableControlLayer>, onDismiss: () -> Unit) {
    Card {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(text = stringResource(R.string.control_editor_edit_dialog_clone_widget_title))
            // The list is shown as given, so the widget's own layer can also receive a copy. Each
            // tap makes a fresh clone before onDismiss runs.
            layers.forEach { layer ->
                Text(text = layer.name, modifier = Modifier.clickable { layer.addWidget(widget.clone()); onDismiss() }.padding(8.dp))
            }
            FilledTonalButton(onClick = onDismiss, content = cancelButtonText)
        }
    }
}
