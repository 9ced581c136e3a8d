/*
 * Keeps reusable composable label lambdas as top-level values, each created once; the button
 * labels need a RowScope receiver and show their text with MarqueeText.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_layer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

internal val deleteButtonLabel: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(R.string.generic_delete))
}

internal val closeButtonLabel: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(R.string.generic_close))
}

/**
 * Has no receiver, so it fits any plain composable slot, such as a text field label.
 */
internal val attributeNameLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.control_editor_layers_attribute_name))
}
