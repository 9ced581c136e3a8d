/*
 * Defines fixed composable pieces for a style editor: a plain config name label, and items with a
 * LazyItemScope receiver that only fit inside lazy list item content.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_style

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R

internal val configNameLabel: @Composable () -> Unit = {
    Text(text = stringResource(R.string.control_editor_edit_style_config_name))
}

internal val configPressedLabel: @Composable LazyItemScope.() -> Unit = {
    Text(text = stringResource(R.string.control_editor_edit_style_config_pressed))
}

/**
 * Modifier.animateItem is only reachable through the LazyItemScope receiver, and it animates this
 * label as its list position changes.
 */
internal val widgetRadiusLabel: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.control_editor_edit_style_config_widget_radius),
        modifier = Modifier.animateItem()
    )
}

/**
 * Both paddings come before fillMaxWidth, so the line fills the width left after a 12dp end inset
 * and sits in a 6dp gap above and below.
 */
internal val dividerItem: @Composable LazyItemScope.() -> Unit = {
    HorizontalDivider(
        modifier = Modifier
            .padding(end = 12.dp)
            .padding(vertical = 6.dp)
            .fillMaxWidth()
    )
}
