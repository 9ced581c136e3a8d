/*
 * Shows text on one line and, when it is wider than its space, keeps scrolling it as a marquee;
 * color and style fall back to the surrounding defaults.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.basicMarquee
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

/** 单行文本，过长时滚动显示 */
@Composable
fun MarqueeText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = LocalTextStyle.current
) {
    Text(
        text = text,
        modifier = modifier.basicMarquee(iterations = Int.MAX_VALUE),
        color = color,
        maxLines = 1,
        style = style
    )
}
