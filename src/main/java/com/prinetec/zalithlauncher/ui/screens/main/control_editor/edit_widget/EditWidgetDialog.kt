package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * These labels are top-level lambdas created once; the RowScope receiver lets each be passed as a
 * button's row content.
 */
private val deleteButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_delete)
    )
}

private val cloneButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.control_editor_edit_dialog_clone_widget)
    )
}

private val closeButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_close)
    )
}
