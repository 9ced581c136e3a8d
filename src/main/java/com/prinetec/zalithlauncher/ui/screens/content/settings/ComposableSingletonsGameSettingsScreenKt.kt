/*
 * Builds the game settings page as a scrolling, animated column of three card groups: version,
 * Java and log. GameSettingsContent passes its column scope to GameSettingsItems, which adds one
 * AnimatedItem per group. Each item receives a vertical Dp offset and shifts a SettingsCardColumn
 * by it, so groups can slide in. Every card reads and writes one AllSettings entry directly, and
 * each group's CardPosition values run Top, Middle, Bottom in the order the cards are placed.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.multirt.Runtime
import com.prinetec.zalithlauncher.game.multirt.RuntimesManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.unit.getFloatRange
import com.prinetec.zalithlauncher.ui.components.AnimatedColumn
import com.prinetec.zalithlauncher.ui.components.AnimatedColumnScope
import com.prinetec.zalithlauncher.ui.screens.content.elements.MemoryPreview
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.CardPosition
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.IntSliderSettingsCard
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.ListSettingsCard
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.SettingsCardColumn
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.SwitchSettingsCard
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.TextInputSettingsCard
import com.prinetec.zalithlauncher.utils.platform.getMaxMemoryForSettings

/**
 * Version isolation, etc.
 */
@Composable
private fun ColumnScope.VersionSettingsCard() {
    // The first card in the group takes CardPosition.Top, and the last one (the custom info text
    // input) takes Bottom, so the group reads as one rounded block.
    SwitchSettingsCard(settings = AllSettings.versionIsolation, title = stringResource(R.string.settings_game_version_isolation_title), summary = stringResource(R.string.settings_game_version_isolation_summary), cardPosition = CardPosition.Top, modifier = Modifier.fillMaxWidth())

    SwitchSettingsCard(settings = AllSettings.skipGameIntegrityCheck, title = stringResource(R.string.settings_game_skip_game_integrity_check_title), summary = stringResource(R.string.settings_game_skip_game_integrity_check_summary), cardPosition = CardPosition.Middle, modifier = Modifier.fillMaxWidth())

    TextInputSettingsCard(settings = AllSettings.versionCustomInfo, title = stringResource(R.string.settings_game_version_custom_info_title), summary = stringResource(R.string.settings_game_version_custom_info_summary), cardPosition = CardPosition.Bottom, modifier = Modifier.fillMaxWidth())
}

/**
 * Wraps the version card group in a full-width SettingsCardColumn that is moved down by yOffset
 * and never moved sideways.
 */
@Composable
private fun ColumnScope.VersionAnimatedItem(yOffset: Dp) {
    // The lambda form of offset turns the Dp into whole pixels with the current density through
    // roundToPx, and only the y component is set.
    SettingsCardColumn(modifier = Modifier
        .fillMaxWidth()
        .offset { IntOffset(0, yOffset.roundToPx()) }
    ) {
        VersionSettingsCard()
    }
}

/**
 * Java memory settings preview
 */
@Composable
private fun MemorySettingsPreview() {
    // The preview reads the same ramAllocation setting that the slider in JavaSettingsCard edits,
    // so it shows the value currently chosen.
    val ramAllocation = AllSettings.ramAllocation

    MemoryPreview(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 2.dp),
        allocatedMemoryMB = ramAllocation.state.toDouble(),
        formatMemoryUsage = { used, total ->
            stringResource(R.string.settings_game_java_memory_used_text, used.toInt(), total.toInt())
        },
        formatAllocationText = { allocated ->
            stringResource(R.string.settings_game_java_memory_allocation_text, allocated.toInt())
        }
    )
}

/**
 * Java settings
 */
@Composable
private fun ColumnScope.JavaSettingsCard() {
    // remember keeps this list across recompositions and uses it only to decide whether the
    // runtime picker appears at all.
    val runtimes = remember { RuntimesManager.getRuntimes() }
    //显示选择运行时
    if (runtimes.isNotEmpty()) {
        // The picker's entries come from a fresh getRuntimes call on each composition, keeping
        // only runtimes whose isCompatible is true.
        val runtimeItems = RuntimesManager.getRuntimes().filter { it.isCompatible }
        // getItemSummary is remembered so the same lambda instance is kept across recompositions;
        // both the item name and its summary show the runtime's name.
        ListSettingsCard(items = runtimeItems, settings = AllSettings.javaRuntime, title = stringResource(R.string.settings_game_java_runtime_title), summary = stringResource(R.string.settings_game_java_runtime_summary), cardPosition = CardPosition.Top, modifier = Modifier.fillMaxWidth(), getItemName = { it.name }, getItemSummary = remember { { runtime: Runtime -> runtime.name } })
    }

    // This switch is always shown, whether or not the runtime picker above it appears.
    SwitchSettingsCard(settings = AllSettings.autoPickJavaRuntime, title = stringResource(R.string.settings_game_auto_pick_java_runtime_title), summary = stringResource(R.string.settings_game_auto_pick_java_runtime_summary), cardPosition = CardPosition.Middle, modifier = Modifier.fillMaxWidth())

    val context = LocalContext.current
    // The device-based maximum from getMaxMemoryForSettings becomes the slider's upper bound,
    // replacing the upper end of the setting's own range.
    val maxMemory = getMaxMemoryForSettings(context)
    val ramAllocation = AllSettings.ramAllocation
    // The slider runs from the start of the setting's own range up to maxMemory, shows the
    // MemorySettingsPreview as its custom preview, and is marked shouldReboot.
    IntSliderSettingsCard(settings = ramAllocation, title = stringResource(R.string.settings_game_java_memory_title), summary = stringResource(R.string.settings_game_java_memory_summary), valueRange = getFloatRange(ramAllocation).start..maxMemory, unit = "MB", cardPosition = CardPosition.Middle, modifier = Modifier.fillMaxWidth(), customPreview = { MemorySettingsPreview() }, shouldReboot = true)

    TextInputSettingsCard(settings = AllSettings.jvmArgs, title = stringResource(R.string.settings_game_jvm_args_title), summary = stringResource(R.string.settings_game_jvm_args_summary), cardPosition = CardPosition.Bottom, modifier = Modifier.fillMaxWidth())
}

/**
 * Wraps the Java card group in the same offset column as the other groups.
 */
@Composable
private fun ColumnScope.JavaAnimatedItem(yOffset: Dp) {
    SettingsCardColumn(modifier = Modifier
        .fillMaxWidth()
        .offset { IntOffset(0, yOffset.roundToPx()) }
    ) {
        JavaSettingsCard()
    }
}

/**
 * Log settings
 */
@Composable
private fun ColumnScope.LogSettingsCard() {
    // Opens the log group, so this switch is the Top card.
    SwitchSettingsCard(settings = AllSettings.showLogAutomatic, title = stringResource(R.string.settings_game_show_log_automatic_title), summary = stringResource(R.string.settings_game_show_log_automatic_summary), cardPosition = CardPosition.Top, modifier = Modifier.fillMaxWidth())

    val logTextSize = AllSettings.logTextSize
    // Unlike the memory slider, both ends of this range come from the setting's own float range.
    IntSliderSettingsCard(settings = logTextSize, title = stringResource(R.string.settings_game_log_text_size_title), summary = stringResource(R.string.settings_game_log_text_size_summary), valueRange = getFloatRange(logTextSize), unit = "Sp", cardPosition = CardPosition.Middle, modifier = Modifier.fillMaxWidth(), shouldReboot = true)

    val logBufferFlushInterval = AllSettings.logBufferFlushInterval
    // The flush interval slider also takes its whole range from the setting and closes the group
    // as the Bottom card.
    IntSliderSettingsCard(settings = logBufferFlushInterval, title = stringResource(R.string.settings_game_log_buffer_flush_interval_title), summary = stringResource(R.string.settings_game_log_buffer_flush_interval_summary), valueRange = getFloatRange(logBufferFlushInterval), unit = "ms", cardPosition = CardPosition.Bottom, modifier = Modifier.fillMaxWidth(), shouldReboot = true)
}

/**
 * Wraps the log card group in the same offset column as the other groups.
 */
@Composable
private fun ColumnScope.LogAnimatedItem(yOffset: Dp) {
    SettingsCardColumn(modifier = Modifier
        .fillMaxWidth()
        .offset { IntOffset(0, yOffset.roundToPx()) }
    ) {
        LogSettingsCard()
    }
}

/**
 * Game Settings Items
 */
@Composable
private fun AnimatedColumnScope.GameSettingsItems(scope: ColumnScope) {
    // apply brings the ColumnScope receiver into view, so the ColumnScope extension composables
    // can be called inside the AnimatedItem blocks that come from AnimatedColumnScope.
    scope.apply {
        //追加版本隔离设置
        AnimatedItem {
            // it is the Dp offset that AnimatedItem supplies for this group; the three groups are
            // added in version, Java, log order.
            VersionAnimatedItem(
                yOffset = it
            )
        }

        //追加 Java 设置
        AnimatedItem {
            JavaAnimatedItem(
                yOffset = it
            )
        }

        //追加 Log 设置
        AnimatedItem {
            LogAnimatedItem(
                yOffset = it
            )
        }
    }
}

/**
 * Game Settings Content
 */
@Composable
fun GameSettingsContent(
    isVisible: Boolean
) {
    // verticalScroll comes before padding, so the 12 dp padding sits inside the scrolling content
    // and scrolls with it.
    AnimatedColumn(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        isVisible = isVisible,
        content = {
            GameSettingsItems(it)
        }
    )
}
