/*
 * Shared settings cards, all built on SettingsCard: a Surface whose corner shape comes from
 * CardPosition, a title and summary row with a trailing slot, and a bottom slot below it. Switch,
 * text, slider, list and enum cards each bind to a setting unit, reading its state and calling
 * save when the user changes it. The slider card updates state on every drag step and saves only
 * when the drag ends. Default slot lambdas come from Slots and are cast with asComposable.
 * SettingsCardColumn stacks one group with 2dp gaps, and the shapes make that group look joined.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings.layouts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.RestartAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.setting.unit.AbstractSettingUnit
import com.prinetec.zalithlauncher.setting.unit.BooleanSettingUnit
import com.prinetec.zalithlauncher.setting.unit.IntSettingUnit
import com.prinetec.zalithlauncher.setting.unit.StringSettingUnit
import kotlin.math.roundToInt
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.`ComposableSingletons$SliderKt` as Slots

/**
 * composableLambdaInstance 的结果同时实现 Function2、Function3……，而 Kotlin 的 `as` 只按它的第一个
 * 函数接口判断参数个数，转为带接收者的 @Composable 类型时会失败；泛型的转换不做这项检查
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.asComposable(): T = this as T

/** 同组卡片连成一块：组的外侧为大圆角，相邻处为小圆角 */
private fun CardPosition.shape(): Shape {
    // Corner arguments run topStart, topEnd, bottomEnd, bottomStart. Large corners mark the
    // outside of a group and small ones the sides that touch a neighbour.
    val large = 16.dp
    val small = 4.dp
    return when (this) {
        CardPosition.Top -> RoundedCornerShape(large, large, small, small)
        // Only the top-start corner is large.
        CardPosition.TopStart -> RoundedCornerShape(large, small, small, small)
        CardPosition.TopEnd -> RoundedCornerShape(small, large, small, small)
        CardPosition.Middle -> RoundedCornerShape(small)
        CardPosition.Bottom -> RoundedCornerShape(small, small, large, large)
        // The fourth argument, bottomStart, is the only large corner.
        CardPosition.BottomStart -> RoundedCornerShape(small, small, small, large)
        CardPosition.BottomEnd -> RoundedCornerShape(small, small, large, small)
        CardPosition.Single -> RoundedCornerShape(large)
    }
}

@Composable
fun SettingsCardColumn(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The 12dp bottom padding is added after the caller's modifier and separates groups. Cards
    // inside a group are 2dp apart.
    Column(modifier = modifier.padding(bottom = 12.dp), verticalArrangement = Arrangement.spacedBy(2.dp), content = content)
}

/** 一张设置卡片：标题、说明、右侧的控件与下方的内容 */
@Composable
fun SettingsCard(
    title: String,
    summary: String?,
    cardPosition: CardPosition,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    trailing: @Composable () -> Unit = {},
    bottom: @Composable ColumnScope.() -> Unit = {}
) {
    Surface(
        modifier = modifier,
        shape = cardPosition.shape(),
        color = MaterialTheme.colorScheme.surfaceContainer
    ) {
        // Cards without onClick get no clickable modifier. The padding is applied after clickable,
        // so the padded area also takes taps.
        Column(modifier = (if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(horizontal = 16.dp, vertical = 10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight gives the text column all the width left over, which keeps the
                // trailing content at the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = title, style = MaterialTheme.typography.titleSmall)
                    // A null summary draws no second line.
                    summary?.let { Text(text = it, style = MaterialTheme.typography.labelSmall) }
                }
                trailing()
            }
            bottom()
        }
    }
}

@Composable
fun SwitchSettingsCard(settings: BooleanSettingUnit, title: String, summary: String? = null, cardPosition: CardPosition, modifier: Modifier = Modifier, enabled: Boolean = true, onChanged: (Boolean) -> Unit = {}) {
    // Saves first, then reports the new value. Both the card tap and the switch use this same
    // path.
    val toggle = { value: Boolean -> settings.save(value); onChanged(value) }
    // A tap on a disabled card does nothing. The trailing lambda here fills the bottom slot, so
    // the switch is drawn under the title.
    SettingsCard(title, summary, cardPosition, modifier, onClick = { if (enabled) toggle(!settings.state) }) {
        Switch(checked = settings.state, onCheckedChange = toggle, enabled = enabled)
    }
}

@Composable
fun TextInputSettingsCard(settings: StringSettingUnit, title: String, summary: String? = null, cardPosition: CardPosition, modifier: Modifier = Modifier) {
    // The field also goes to the bottom slot, at 45% of the width. Every keystroke saves the whole
    // string.
    SettingsCard(title, summary, cardPosition, modifier) {
        OutlinedTextField(
            value = settings.state,
            onValueChange = { settings.save(it) },
            singleLine = true,
            label = { Text(text = title) },
            modifier = Modifier.fillMaxWidth(0.45f)
        )
    }
}

/** 滑块设置：拖动时只改界面的值，松手后保存 */
@Composable
private fun SliderSettingsElement(
    settings: IntSettingUnit,
    title: String,
    summary: String?,
    valueRange: ClosedFloatingPointRange<Float>,
    unit: String,
    cardPosition: CardPosition,
    modifier: Modifier,
    enabled: Boolean,
    shouldReboot: Boolean,
    preview: @Composable () -> Unit,
    footer: @Composable ColumnScope.() -> Unit
) {
    // Shows the live value with its unit, for example state 30 and unit "ms" give "30 ms". An
    // empty unit leaves a trailing space.
    SettingsCard(title, summary, cardPosition, modifier, trailing = {
        // 需要重启游戏才生效的设置带有重启标记
        if (shouldReboot) Icon(imageVector = Icons.Outlined.RestartAlt, contentDescription = null, tint = MaterialTheme.colorScheme.tertiary)
        Text(text = "${settings.state} $unit")
    }) {
        // Each drag step is rounded, so 42.6 becomes 43, and passed to updateState only.
        // onValueChangeFinished then saves whatever state holds, so the setting is stored once per
        // gesture.
        Slider(
            value = settings.state.toFloat(),
            onValueChange = { settings.updateState(it.roundToInt()) },
            onValueChangeFinished = { settings.save(settings.state) },
            valueRange = valueRange,
            enabled = enabled
        )
        preview()
        footer()
    }
}

@Composable
fun IntSliderSettingsCard(
    settings: IntSettingUnit,
    title: String,
    summary: String? = null,
    valueRange: ClosedFloatingPointRange<Float>,
    unit: String = "",
    cardPosition: CardPosition,
    modifier: Modifier = Modifier,
    customPreview: (@Composable () -> Unit)? = null,
    shouldReboot: Boolean = false,
    enabled: Boolean = true
) {
    // A caller's customPreview replaces the default preview. The footer is always the default one.
    SliderSettingsElement(
        settings, title, summary, valueRange, unit, cardPosition, modifier, enabled, shouldReboot,
        preview = customPreview ?: Slots.INSTANCE.getSliderPreview().asComposable(),
        footer = Slots.INSTANCE.getSliderFooter().asComposable()
    )
}

/** 列表设置：每项一行单选，选中项的名称存入设置 */
@Composable
private fun <E, V> ListSettingsElement(
    items: List<E>,
    settings: AbstractSettingUnit<V>,
    title: String,
    summary: String?,
    cardPosition: CardPosition,
    modifier: Modifier,
    valueOf: (E) -> V,
    getItemName: @Composable (E) -> String,
    getItemSummary: ((E) -> String)?,
    enabled: Boolean
) {
    // The trailing content comes from Slots.
    SettingsCard(
        title, summary, cardPosition, modifier,
        trailing = Slots.INSTANCE.getListTrailing().asComposable()
    ) {
        // Each item saves valueOf(item), from either the row or its radio button. An item is shown
        // selected when the stored state equals valueOf(item).
        items.forEach { item ->
            val select = { settings.save(valueOf(item)) }
            Row(
                modifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = select),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(selected = settings.state == valueOf(item), onClick = select, enabled = enabled)
                Column {
                    Text(text = getItemName(item))
                    getItemSummary?.let { Text(text = it(item), style = MaterialTheme.typography.labelSmall) }
                }
            }
        }
        // The type argument is written out because the result is called at once. Its ColumnScope
        // receiver is the enclosing bottom-slot Column.
        Slots.INSTANCE.getListFooter().asComposable<@Composable ColumnScope.() -> Unit>()()
    }
}

@Composable
fun <E> ListSettingsCard(
    items: List<E>,
    settings: StringSettingUnit,
    title: String,
    summary: String? = null,
    cardPosition: CardPosition,
    modifier: Modifier = Modifier,
    getItemName: (E) -> String,
    getItemSummary: ((E) -> String)? = null
) {
    // getItemName also serves as valueOf, so the stored string is the item's name, and selection
    // matches by that name.
    ListSettingsElement(items, settings, title, summary, cardPosition, modifier, getItemName, { getItemName(it) }, getItemSummary, true)
}

/** 枚举设置，选项的名称来自字符串资源 */
@Composable
fun <E : Enum<E>> EnumSettingsCard(
    items: List<E>,
    settings: AbstractSettingUnit<E>,
    title: String,
    summary: String? = null,
    cardPosition: CardPosition,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    getItemName: @Composable (E) -> String
) {
    // The identity valueOf stores the enum constant itself, and this card shows no item summaries.
    ListSettingsElement(items, settings, title, summary, cardPosition, modifier, { it }, getItemName, null, enabled)
}
