package com.prinetec.zalithlauncher.ui.screens.content.settings.layouts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.prinetec.zalithlauncher.setting.unit.BooleanSettingUnit
import com.prinetec.zalithlauncher.setting.unit.IntSettingUnit
import com.prinetec.zalithlauncher.setting.unit.StringSettingUnit

@Composable
fun SettingsCardColumn(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    TODO("Settings section: game, renderer, control, gamepad, launcher, Java runtimes, control layouts, about")
}

@Composable
fun SwitchSettingsCard(settings: BooleanSettingUnit, title: String, summary: String? = null, cardPosition: CardPosition, modifier: Modifier = Modifier) {
    TODO("Settings section: game, renderer, control, gamepad, launcher, Java runtimes, control layouts, about")
}

@Composable
fun TextInputSettingsCard(settings: StringSettingUnit, title: String, summary: String? = null, cardPosition: CardPosition, modifier: Modifier = Modifier) {
    TODO("Settings section: game, renderer, control, gamepad, launcher, Java runtimes, control layouts, about")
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
    shouldReboot: Boolean = false
) {
    TODO("Settings section: game, renderer, control, gamepad, launcher, Java runtimes, control layouts, about")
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
    TODO("Settings section: game, renderer, control, gamepad, launcher, Java runtimes, control layouts, about")
}
