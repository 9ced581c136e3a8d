/*
 * Supplies shared composable lambdas for dialog slots: an empty body, cancel and confirm button
 * labels drawn as marquee text, and a list row renderer. Each is a single private top-level
 * instance.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.prinetec.zalithlauncher.R

private val DialogsEmptyContent: @Composable () -> Unit = {}

private val DialogsCancelButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_cancel)
    )
}

private val DialogsConfirmButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_confirm)
    )
}

private val DialogsOtherConfirmButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_confirm)
    )
}

/**
 * Ignores its first Any? argument and draws the row only from the given text and isCurrent flag.
 * When isCurrent is true, the row is marked as selected.
 */
private val DialogsListItem: @Composable (Any?, isCurrent: Boolean, text: String, onClick: () -> Unit) -> Unit = { _, isCurrent, text, onClick ->
    SimpleListItem(
        modifier = Modifier.fillMaxWidth(),
        selected = isCurrent,
        headlineText = text,
        onClick = onClick
    )
}

private val DialogsListConfirmButtonText: @Composable RowScope.() -> Unit = {
    MarqueeText(
        text = stringResource(R.string.generic_confirm)
    )
}
