/*
 * Keeps the color picker's fixed slot contents as private top-level composable lambdas, so every
 * use shares one instance instead of building a new lambda at each call site.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.prinetec.zalithlauncher.R

/**
 * The content description comes from a string resource, so accessibility services announce the
 * hex-editing action in the current locale.
 */
private val ColorPickerEditHexIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Edit,
        contentDescription = stringResource(R.string.theme_color_picker_edit_hex)
    )
}

private val ColorPickerCancelButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_cancel)
    )
}

private val ColorPickerConfirmButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_confirm)
    )
}
