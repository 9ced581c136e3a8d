package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Same 4.dp gap as spacerItemAfter; the LazyItemScope receiver lets it be passed directly as
 * lazy-list item content.
 */
private val spacerItemBefore: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(4.dp))
}

private val spacerItemAfter: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(4.dp))
}
