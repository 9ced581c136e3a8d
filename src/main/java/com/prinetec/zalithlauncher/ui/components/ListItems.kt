/*
 * Draws a selectable row with a radio button and single-line scrolling text, clipped to the
 * theme's medium shape so the click ripple follows the rounded corners.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** 带单选按钮的列表项 */
@Composable
fun SimpleListItem(
    modifier: Modifier = Modifier,
    selected: Boolean,
    headlineText: String,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .clip(MaterialTheme.shapes.medium)
            .clickable(onClick = onClick)
            .padding(end = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The radio button shares the row's callback, so tapping either one calls onClick;
        // selection is only displayed here and is owned by the caller.
        RadioButton(selected = selected, onClick = onClick)
        MarqueeText(text = headlineText)
    }
}
