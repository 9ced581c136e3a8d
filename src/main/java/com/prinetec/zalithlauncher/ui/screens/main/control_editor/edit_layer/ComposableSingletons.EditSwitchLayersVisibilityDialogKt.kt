/*
 * Provides one top-level close-button label, created once, that shows the localized close string
 * with MarqueeText in a RowScope slot such as button content.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_layer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

internal val visibilityCloseButtonLabel: @Composable RowScope.() -> Unit = {
    MarqueeText(text = stringResource(R.string.generic_close))
}
