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

import com.prinetec.layer_controller.data.TextAlignment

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
