/*
 * Two separate empty column-scoped composables, each a single shared instance for menu slots that
 * show nothing.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

private val MenuFirstEmptyContent: @Composable ColumnScope.() -> Unit = {}
private val MenuSecondEmptyContent: @Composable ColumnScope.() -> Unit = {}

/** 菜单中的开关 */
@Composable
fun MenuSwitchButton(
    modifier: Modifier = Modifier,
    text: String,
    value: Boolean,
    onValueChange: (Boolean) -> Unit,
    enabled: Boolean = true
) {
    Row(
        modifier = modifier
            .clickable(enabled = enabled) { onValueChange(!value) }
            .padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        MarqueeText(text = text, modifier = Modifier.weight(1f))
        Switch(checked = value, onCheckedChange = onValueChange, enabled = enabled)
    }
}

/** 菜单中的单选列表 */
@Composable
fun <E> MenuListLayout(
    modifier: Modifier = Modifier,
    title: String,
    items: List<E>,
    value: E,
    onValueChange: (E) -> Unit,
    getName: @Composable (E) -> String,
    enabled: Boolean = true
) {
    MenuItemColumn(modifier, title, enabled) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            items.forEach { item ->
                ChoiceChip(
                    selected = item == value,
                    onClick = { if (item != value) onValueChange(item) },
                    label = getName(item),
                    enabled = enabled
                )
            }
        }
    }
}

/** 菜单中的滑动条，拖动时调用 [onValueChange]，松手后以最终值调用 [onValueChangeFinished] */
@Composable
fun MenuSliderLayout(
    modifier: Modifier = Modifier,
    title: String,
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChangeFinished: (Float) -> Unit = {},
    unit: String = "",
    enabled: Boolean = true
) {
    MenuItemColumn(modifier, title, enabled) {
        SimpleTextSlider(
            value = value,
            onValueChange = onValueChange,
            valueRange = valueRange,
            onValueChangeFinished = onValueChangeFinished,
            suffix = unit,
            enabled = enabled
        )
    }
}

/** 整数设置的滑动条 */
@Composable
fun MenuSliderLayout(
    modifier: Modifier = Modifier,
    title: String,
    value: Int,
    onValueChange: (Int) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChangeFinished: (Int) -> Unit = {},
    unit: String = "",
    enabled: Boolean = true
) {
    MenuSliderLayout(
        modifier = modifier,
        title = title,
        value = value.toFloat(),
        onValueChange = { onValueChange(it.roundToInt()) },
        valueRange = valueRange,
        onValueChangeFinished = { onValueChangeFinished(it.roundToInt()) },
        unit = unit,
        enabled = enabled
    )
}

@Composable
private fun MenuItemColumn(
    modifier: Modifier,
    title: String,
    enabled: Boolean,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier
            .alpha(if (enabled) 1f else 0.5f)
            .padding(horizontal = 8.dp, vertical = 4.dp)
    ) {
        MenuFirstEmptyContent()
        Text(text = title, style = MaterialTheme.typography.labelMedium)
        content()
        MenuSecondEmptyContent()
    }
}
