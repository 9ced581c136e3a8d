/*
 * Builds the launcher's settings and about pages as scrollable columns of grouped cards. Each
 * screen wraps its cards in SettingsPage and SettingsCardColumn and binds each card to a unit in
 * AllSettings, so the card itself reads and saves the setting. The CardPosition passed to each
 * card (Top, Middle, Bottom) picks its corner shape, so a group of cards reads as one block. Pages
 * with actions keep their own Compose state: the gamepad page a dialog flag, the launcher page the
 * upload status and link, the about page a loading state and license text per library. File reads
 * run on Dispatchers.IO inside coroutines from rememberCoroutineScope.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import androidx.annotation.RawRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.crashlogs.platform.MCLogsAPI
import com.prinetec.zalithlauncher.crashlogs.platform.MirroredAPI
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.enums.GestureActionType
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import com.prinetec.zalithlauncher.setting.unit.IntSettingUnit
import com.prinetec.zalithlauncher.setting.unit.getFloatRange
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import com.prinetec.zalithlauncher.ui.screens.content.LicenseState
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.CardPosition
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.EnumSettingsCard
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.IntSliderSettingsCard
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.SettingsCard
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.SettingsCardColumn
import com.prinetec.zalithlauncher.ui.screens.content.settings.layouts.SwitchSettingsCard
import com.prinetec.zalithlauncher.utils.string.getMessageOrToString
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 设置页共用的可滚动列 */
@Composable
private fun SettingsPage(content: @Composable ColumnScope.() -> Unit) {
    // The scroll modifier comes before the padding, so the 12dp padding sits inside the scrolled
    // content and scrolls with it.
    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(12.dp), content = content)
}

/**
 * Shorthand for an IntSliderSettingsCard with no summary. It resolves the title resource and takes
 * the slider bounds from the setting through getFloatRange, so each range is defined with its
 * setting and not on this page.
 */
@Composable
private fun Slider(settings: IntSettingUnit, title: Int, unit: String, position: CardPosition, enabled: Boolean = true) {
    IntSliderSettingsCard(settings = settings, title = stringResource(title), valueRange = getFloatRange(settings), unit = unit, cardPosition = position, modifier = Modifier.fillMaxWidth(), enabled = enabled)
}

/** 渲染器：游戏全屏、分辨率比例与持续性能模式，由启动器在游戏运行时生效 */
@Composable
fun RendererSettingsScreen() {
    SettingsPage {
        SettingsCardColumn {
            // The positions run Top, Middle, Bottom down the group, so only the outer corners of
            // the first and last cards are large.
            SwitchSettingsCard(AllSettings.gameFullScreen, stringResource(R.string.settings_renderer_full_screen_title), stringResource(R.string.settings_renderer_full_screen_summary), CardPosition.Top, Modifier.fillMaxWidth())
            // The unit string is printed after the current value in the card's trailing slot, so a
            // ratio of 75 shows as "75 %".
            IntSliderSettingsCard(
                settings = AllSettings.resolutionRatio, title = stringResource(R.string.settings_renderer_resolution_scale_title), summary = stringResource(R.string.settings_renderer_resolution_scale_summary),
                valueRange = getFloatRange(AllSettings.resolutionRatio), unit = "%", cardPosition = CardPosition.Middle, modifier = Modifier.fillMaxWidth()
            )
            SwitchSettingsCard(AllSettings.sustainedPerformance, stringResource(R.string.settings_renderer_sustained_performance_title), stringResource(R.string.settings_renderer_sustained_performance_summary), CardPosition.Bottom, Modifier.fillMaxWidth())
        }
    }
}

/** 控制：鼠标与手势，游戏内菜单读取同样的设置 */
@Composable
fun ControlSettingsScreen() {
    SettingsPage {
        SettingsCardColumn {
            // Every MouseControlMode entry becomes one radio row, labelled from its nameRes.
            // EnumSettingsCard stores the chosen enum itself.
            EnumSettingsCard(MouseControlMode.entries, AllSettings.mouseControlMode, stringResource(R.string.settings_control_mouse_control_mode_title), cardPosition = CardPosition.Top, modifier = Modifier.fillMaxWidth()) { stringResource(it.nameRes) }
            SwitchSettingsCard(AllSettings.hideMouse, stringResource(R.string.settings_control_mouse_hide_title), cardPosition = CardPosition.Middle, modifier = Modifier.fillMaxWidth())
            SwitchSettingsCard(AllSettings.enableMouseClick, stringResource(R.string.settings_control_mouse_enable_click_title), cardPosition = CardPosition.Middle, modifier = Modifier.fillMaxWidth())
            Slider(AllSettings.mouseSize, R.string.settings_control_mouse_size_title, "Dp", CardPosition.Middle)
            Slider(AllSettings.cursorSensitivity, R.string.settings_control_mouse_sensitivity_title, "%", CardPosition.Middle)
            Slider(AllSettings.mouseCaptureSensitivity, R.string.settings_control_mouse_capture_sensitivity_title, "%", CardPosition.Middle)
            Slider(AllSettings.mouseLongPressDelay, R.string.settings_control_mouse_long_press_delay_title, "ms", CardPosition.Bottom)
        }
        SettingsCardColumn {
            // Read here so the three cards below follow the switch: the tap action, the long-press
            // action and the delay are disabled while gesture control is off.
            val gesture = AllSettings.gestureControl.state
            SwitchSettingsCard(AllSettings.gestureControl, stringResource(R.string.settings_control_gesture_control_title), cardPosition = CardPosition.Top, modifier = Modifier.fillMaxWidth())
            EnumSettingsCard(GestureActionType.entries, AllSettings.gestureTapMouseAction, stringResource(R.string.settings_control_gesture_tap_action_title), cardPosition = CardPosition.Middle, modifier = Modifier.fillMaxWidth(), enabled = gesture) { stringResource(it.nameRes) }
            EnumSettingsCard(GestureActionType.entries, AllSettings.gestureLongPressMouseAction, stringResource(R.string.settings_control_gesture_long_press_action_title), cardPosition = CardPosition.Middle, modifier = Modifier.fillMaxWidth(), enabled = gesture) { stringResource(it.nameRes) }
            // The fifth argument is the slider's enabled flag.
            Slider(AllSettings.gestureLongPressDelay, R.string.settings_control_gesture_long_press_delay_title, "ms", CardPosition.Bottom, gesture)
        }
    }
}

/** 手柄：开关、死区与灵敏度；重置按键映射 */
@Composable
fun GamepadSettingsScreen() {
    // The context is captured during composition because the dialog's confirm callback, which
    // shows the toast, runs outside it.
    val context = LocalContext.current
    var resetting by remember { mutableStateOf(false) }
    SettingsPage {
        SettingsCardColumn {
            SwitchSettingsCard(AllSettings.gamepadControl, stringResource(R.string.settings_gamepad_title), stringResource(R.string.settings_gamepad_summary), CardPosition.Top, Modifier.fillMaxWidth())
            Slider(AllSettings.gamepadDeadZoneScale, R.string.settings_gamepad_deadzone_title, "%", CardPosition.Middle)
            Slider(AllSettings.gamepadCursorSensitivity, R.string.settings_gamepad_cursor_sensitivity_title, "%", CardPosition.Middle)
            Slider(AllSettings.gamepadCameraSensitivity, R.string.settings_gamepad_camera_sensitivity_title, "%", CardPosition.Middle)
            SettingsCard(
                stringResource(R.string.settings_gamepad_remapping_reset_title), stringResource(R.string.settings_gamepad_remapping_reset_summary),
                CardPosition.Bottom, Modifier.fillMaxWidth(), onClick = { resetting = true }
            )
        }
    }
    // On confirm the flag is cleared first, then each of the three gamepad sliders is saved back
    // to its defaultValue, then a toast reports completion. The gamepadControl switch is not in
    // the list and keeps its value.
    if (resetting) {
        SimpleAlertDialog(
            title = stringResource(R.string.settings_gamepad_remapping_reset_title),
            text = stringResource(R.string.settings_gamepad_remapping_reset_summary),
            onConfirm = {
                resetting = false
                listOf(AllSettings.gamepadDeadZoneScale, AllSettings.gamepadCursorSensitivity, AllSettings.gamepadCameraSensitivity).forEach { it.save(it.defaultValue) }
                showGamepadResetFinishedToast(context)
            },
            onCancel = { resetting = false }
        )
    }
}

/** 启动器：全屏与分享启动器日志 */
@Composable
fun LauncherSettingsScreen(eventViewModel: EventViewModel) {
    val scope = rememberCoroutineScope()
    // Null shows the default summary. Otherwise the card's summary shows the uploading text, the
    // returned link, or the failure text with the error message.
    var shareState by remember { mutableStateOf<String?>(null) }
    // Non-null only after a successful upload. It decides whether the trailing open-link button is
    // shown.
    var shareLink by remember { mutableStateOf<String?>(null) }
    // Both strings are resolved during composition because stringResource is composable and cannot
    // be called from the click handler or the coroutine.
    val uploading = stringResource(R.string.crash_link_share_uploading)
    val failed = stringResource(R.string.crash_link_share_failed)
    SettingsPage {
        SettingsCardColumn {
            // The trailing lambda is onChanged. It runs after the new value is saved and sends
            // RefreshFullScreen so the launcher applies the change.
            SwitchSettingsCard(
                AllSettings.launcherFullScreen, stringResource(R.string.settings_launcher_full_screen_title), stringResource(R.string.settings_launcher_full_screen_summary),
                CardPosition.Top, Modifier.fillMaxWidth()
            ) { eventViewModel.sendEvent(EventViewModel.Event.RefreshFullScreen) }
            // Each click resets the state: the summary becomes the uploading text and the old link
            // is cleared, so its button is hidden until the new upload finishes.
            SettingsCard(
                stringResource(R.string.settings_launcher_log_share_title), shareState ?: stringResource(R.string.settings_launcher_log_share_summary),
                CardPosition.Bottom, Modifier.fillMaxWidth(),
                onClick = {
                    shareState = uploading
                    shareLink = null
                    scope.launch {
                        // The outer runCatching covers both the file read and the uploads. A
                        // failure reading the log, or a failure of both upload targets, ends in
                        // onFailure.
                        runCatching {
                            // A missing log file gives an empty string, and that empty string is
                            // still uploaded.
                            val log = withContext(Dispatchers.IO) { PathManager.FILE_LAUNCHER_LOG.takeIf { it.exists() }?.readText().orEmpty() }
                            // 主平台上传失败时改用镜像
                            runCatching { MCLogsAPI.upload(log) }.getOrElse { MirroredAPI.upload(log) }
                        }.onSuccess { link ->
                            shareState = link
                            // The same link fills the summary text and enables the trailing
                            // button.
                            shareLink = link
                        }.onFailure { shareState = failed + "\n" + it.getMessageOrToString() }
                    }
                },
                trailing = {
                    shareLink?.let { link -> IconButton(onClick = { eventViewModel.sendEvent(EventViewModel.Event.OpenLink(link)) }, content = openLinkIcon) }
                }
            )
        }
    }
}

/** 附带的库与其许可证文本 */
private val libraries = listOf(
    "ANGLE" to R.raw.angle_license, "Apache License 2.0" to R.raw.apache_license_2, "ByteHook" to R.raw.bhook_license,
    "FCL" to R.raw.fcl_license, "GL4ES" to R.raw.gl4es_license, "HMCL" to R.raw.hmcl_license,
    "LGPL 3.0" to R.raw.lgpl_3_license, "LWJGL" to R.raw.lwjgl_license, "Mesa" to R.raw.mesa_license,
    "MMKV" to R.raw.mmkv_license, "NBT" to R.raw.nbt_license, "NG-GL4ES" to R.raw.ng_gl4es_license,
    "OpenNBT" to R.raw.opennbt_license, "XZ for Java" to R.raw.xz_java_license
)

/** 项目与赞助的链接 */
private const val PROJECT_URL = "https://prinetec.com/zalithlauncher"
private const val SPONSOR_URL = "https://prinetec.com/sponsor"

/** 关于：版本与检查更新、项目与赞助链接、致谢、库的许可证（点开后读取其文本） */
@Composable
fun AboutInfoScreen(eventViewModel: EventViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed by the raw resource id. A missing key means the license has not been opened yet.
    val licenseStates = remember { mutableStateMapOf<Int, LicenseState>() }
    val licenseTexts = remember { mutableStateMapOf<Int, String>() }
    // Every link on this page is sent as an OpenLink event; nothing is opened here directly.
    fun open(url: String) = eventViewModel.sendEvent(EventViewModel.Event.OpenLink(url))
    // Remembered so the package lookup runs once per composition lifetime. A null versionName
    // becomes an empty string.
    val version = remember { context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty() }
    SettingsPage {
        SettingsCardColumn {
            // The trailing lambda fills SettingsCard's last parameter, the bottom slot, so the
            // buttons sit below the title and version text.
            SettingsCard(stringResource(R.string.about_launcher_title), stringResource(R.string.about_launcher_version, version), CardPosition.Top, Modifier.fillMaxWidth()) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilledTonalButton(onClick = { eventViewModel.sendEvent(EventViewModel.Event.CheckUpdate) }, content = upgradeTitle)
                    FilledTonalButton(onClick = { open(PROJECT_URL) }, content = projectLink)
                }
            }
            SettingsCard(stringResource(R.string.about_launcher_author_prinetec_title), stringResource(R.string.about_launcher_author_prinetec_text), CardPosition.Bottom, Modifier.fillMaxWidth()) {
                FilledTonalButton(onClick = { open(SPONSOR_URL) }, content = projectSponsorText)
            }
        }
        SettingsCardColumn {
            // Here trailing is a separate named argument for the icon at the right, and the button
            // block still goes to the bottom slot.
            SettingsCard(stringResource(R.string.about_acknowledgements_title), stringResource(R.string.about_acknowledgements_bangbang93_text), CardPosition.Top, Modifier.fillMaxWidth(), trailing = linkIcon) {
                FilledTonalButton(onClick = { open(com.prinetec.zalithlauncher.path.UrlManager.BMCLAPI) }, content = bmclapiSponsorText)
            }
            SettingsCard(stringResource(R.string.about_acknowledgements_mcmod), stringResource(R.string.about_acknowledgements_mcmod_text), CardPosition.Bottom, Modifier.fillMaxWidth(), trailing = linkIcon) {
                FilledTonalButton(onClick = { open("https://www.mcmod.cn") }, content = mcmodSponsorText)
            }
        }
        Text(text = stringResource(R.string.about_library_title), style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(bottom = 4.dp))
        SettingsCardColumn {
            // Each Pair is split into its display name and raw resource id. Only the first card
            // gets Top and only the last gets Bottom; with 14 entries, index 0 is Top, index 13 is
            // Bottom and the rest are Middle.
            libraries.forEachIndexed { index, (name, @RawRes raw) ->
                val state = licenseStates[raw]
                // The summary depends on the load state: null shows no summary, LOADING shows an
                // ellipsis, and FINE shows the whole license text.
                SettingsCard(
                    name,
                    when (state) {
                        LicenseState.LOADING -> "…"
                        LicenseState.FINE -> licenseTexts[raw]
                        null -> null
                    },
                    when (index) { 0 -> CardPosition.Top; libraries.lastIndex -> CardPosition.Bottom; else -> CardPosition.Middle },
                    Modifier.fillMaxWidth(),
                    onClick = {
                        if (state == null) {
                            // Loading starts only while the state is null. Later clicks, whether
                            // during loading or after it, do nothing, so an opened license stays
                            // shown.
                            licenseStates[raw] = LicenseState.LOADING
                            scope.launch {
                                // The raw resource is read on the IO dispatcher, and use closes
                                // the reader. The text is stored before the state becomes FINE, so
                                // the FINE branch finds it.
                                licenseTexts[raw] = withContext(Dispatchers.IO) { context.resources.openRawResource(raw).bufferedReader().use { it.readText() } }
                                licenseStates[raw] = LicenseState.FINE
                            }
                        }
                    },
                    trailing = copyrightIcon
                )
            }
        }
    }
}
