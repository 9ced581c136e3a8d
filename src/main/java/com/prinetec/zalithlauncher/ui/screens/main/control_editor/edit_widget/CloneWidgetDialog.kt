package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * Created once at top level, so every use passes the same lambda instance.
 */
private val cancelButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(R.string.generic_cancel))
}
