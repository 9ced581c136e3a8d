/*
 * Holds ready-made composable lambdas that each draw one row or spacer of the in-game menu, bind
 * that row to one entry of AllSettings, and write the user's choice back to it. Switch and list
 * rows call save as soon as the value changes. Slider rows call updateState for every value during
 * a drag and save only with the final value in onValueChangeFinished. Many rows take their enabled
 * flag from another setting's state: showMenuBall, mouseControlMode, gamepadControl,
 * gestureControl or hotbarRule. All rows except menuTitle are LazyItemScope extensions meant for
 * lazy-list items, while menuTitle draws inside a Box.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.setting.enums.GestureActionType
import com.prinetec.zalithlauncher.setting.enums.MouseControlMode
import com.prinetec.zalithlauncher.setting.unit.getFloatRange
import com.prinetec.zalithlauncher.ui.components.MenuListLayout
import com.prinetec.zalithlauncher.ui.components.MenuSliderLayout
import com.prinetec.zalithlauncher.ui.components.MenuSwitchButton
import com.prinetec.zalithlauncher.ui.control.HotbarRule

/**
 * Because every row is a val of an object, each lambda is built once, and every caller that uses a
 * row gets the same instance.
 */
internal object ComposableSingletons_GameMenuSubscreenKt {
    /**
     * Adds an 8 dp gap above the first menu row; it only draws a Spacer and reads no setting.
     */
    internal val menuTopSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Gives the same 8 dp gap as menuTopSpacer, kept as a separate value so each list can refer to
     * its own instance.
     */
    internal val settingsTopSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Toggling writes the new boolean straight to showFPS through save. The switch is enabled only
     * while showMenuBall's state is true, so with the menu ball off the stored FPS choice stays
     * but cannot be changed here.
     */
    internal val showFpsSwitch: @Composable LazyItemScope.() -> Unit = {
        MenuSwitchButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.game_menu_option_switch_fps),
            value = AllSettings.showFPS.state,
            onValueChange = { value ->
                AllSettings.showFPS.save(value)
            },
            enabled = AllSettings.showMenuBall.state
        )
    }

    /**
     * Works the same way as showFpsSwitch for showMemory and is gated by the same showMenuBall
     * state, so both switches are enabled or disabled together.
     */
    internal val showMemorySwitch: @Composable LazyItemScope.() -> Unit = {
        MenuSwitchButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.game_menu_option_switch_memory),
            value = AllSettings.showMemory.state,
            onValueChange = { value ->
                AllSettings.showMemory.save(value)
            },
            enabled = AllSettings.showMenuBall.state
        )
    }

    /**
     * Offers every MouseControlMode entry in declaration order, labelled through each entry's
     * nameRes. Saving a new mode at once changes which of hideMouseSwitch and
     * enableMouseClickSwitch is enabled.
     */
    internal val mouseControlModeList: @Composable LazyItemScope.() -> Unit = {
        MenuListLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_control_mouse_control_mode_title),
            items = MouseControlMode.entries,
            value = AllSettings.mouseControlMode.state,
            onValueChange = { value ->
                AllSettings.mouseControlMode.save(value)
            },
            getName = { stringResource(it.nameRes) }
        )
    }

    /**
     * This switch is enabled only when the mode is CLICK. Since CLICK and SLIDE are different
     * entries, it is never enabled at the same time as enableMouseClickSwitch.
     */
    internal val hideMouseSwitch: @Composable LazyItemScope.() -> Unit = {
        MenuSwitchButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.settings_control_mouse_hide_title),
            value = AllSettings.hideMouse.state,
            onValueChange = { value ->
                AllSettings.hideMouse.save(value)
            },
            enabled = AllSettings.mouseControlMode.state == MouseControlMode.CLICK
        )
    }

    /**
     * This switch is enabled only in SLIDE mode, the opposite of hideMouseSwitch. In any other
     * mode it stays visible but cannot be changed.
     */
    internal val enableMouseClickSwitch: @Composable LazyItemScope.() -> Unit = {
        MenuSwitchButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.settings_control_mouse_enable_click_title),
            value = AllSettings.enableMouseClick.state,
            onValueChange = { value ->
                AllSettings.enableMouseClick.save(value)
            },
            enabled = AllSettings.mouseControlMode.state == MouseControlMode.SLIDE
        )
    }

    /**
     * The slider's limits come from getFloatRange on the setting itself, so changing the setting's
     * bounds moves the slider's limits too. The "Dp" unit is only a label passed to
     * MenuSliderLayout, and no conversion is done here. The two callbacks split the work:
     * updateState follows the drag, and save receives the final value once.
     */
    internal val mouseSizeSlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_control_mouse_size_title),
            value = AllSettings.mouseSize.state,
            onValueChange = { value ->
                AllSettings.mouseSize.updateState(value)
            },
            valueRange = getFloatRange(AllSettings.mouseSize),
            onValueChangeFinished = { value ->
                AllSettings.mouseSize.save(value)
            },
            unit = "Dp"
        )
    }

    /**
     * Has the same updateState-then-save flow as mouseSizeSlider, with its limits taken from
     * cursorSensitivity. This slider has no enabled argument, so it can be changed in every mouse
     * mode.
     */
    internal val cursorSensitivitySlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_control_mouse_sensitivity_title),
            value = AllSettings.cursorSensitivity.state,
            onValueChange = { value ->
                AllSettings.cursorSensitivity.updateState(value)
            },
            valueRange = getFloatRange(AllSettings.cursorSensitivity),
            onValueChangeFinished = { value ->
                AllSettings.cursorSensitivity.save(value)
            },
            unit = "%"
        )
    }

    /**
     * Follows the same pattern for mouseCaptureSensitivity. Like cursorSensitivitySlider, it has
     * no dependency on the selected mouse mode.
     */
    internal val mouseCaptureSensitivitySlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_control_mouse_capture_sensitivity_title),
            value = AllSettings.mouseCaptureSensitivity.state,
            onValueChange = { value ->
                AllSettings.mouseCaptureSensitivity.updateState(value)
            },
            valueRange = getFloatRange(AllSettings.mouseCaptureSensitivity),
            onValueChangeFinished = { value ->
                AllSettings.mouseCaptureSensitivity.save(value)
            },
            unit = "%"
        )
    }

    /**
     * The delay is shown with an "ms" label, and its limits come from mouseLongPressDelay's own
     * range. Only the released value reaches save.
     */
    internal val mouseLongPressDelaySlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_control_mouse_long_press_delay_title),
            value = AllSettings.mouseLongPressDelay.state,
            onValueChange = { value ->
                AllSettings.mouseLongPressDelay.updateState(value)
            },
            valueRange = getFloatRange(AllSettings.mouseLongPressDelay),
            onValueChangeFinished = { value ->
                AllSettings.mouseLongPressDelay.save(value)
            },
            unit = "ms"
        )
    }

    /**
     * Acts as the master switch for the three gamepad sliders below, each of which reads
     * gamepadControl's state as its enabled flag. The switch itself is always enabled.
     */
    internal val gamepadControlSwitch: @Composable LazyItemScope.() -> Unit = {
        MenuSwitchButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.settings_gamepad_title),
            value = AllSettings.gamepadControl.state,
            onValueChange = { value ->
                AllSettings.gamepadControl.save(value)
            }
        )
    }

    /**
     * Disabled while gamepadControl is off. The dead-zone scale is bounded by getFloatRange on
     * gamepadDeadZoneScale and shown with a "%" label.
     */
    internal val gamepadDeadZoneSlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_gamepad_deadzone_title),
            value = AllSettings.gamepadDeadZoneScale.state,
            onValueChange = { value ->
                AllSettings.gamepadDeadZoneScale.updateState(value)
            },
            enabled = AllSettings.gamepadControl.state,
            valueRange = getFloatRange(AllSettings.gamepadDeadZoneScale),
            onValueChangeFinished = { value ->
                AllSettings.gamepadDeadZoneScale.save(value)
            },
            unit = "%"
        )
    }

    /**
     * Uses the same gating and updateState/save split as gamepadDeadZoneSlider, applied to
     * gamepadCursorSensitivity.
     */
    internal val gamepadCursorSensitivitySlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_gamepad_cursor_sensitivity_title),
            value = AllSettings.gamepadCursorSensitivity.state,
            onValueChange = { value ->
                AllSettings.gamepadCursorSensitivity.updateState(value)
            },
            enabled = AllSettings.gamepadControl.state,
            valueRange = getFloatRange(AllSettings.gamepadCursorSensitivity),
            onValueChangeFinished = { value ->
                AllSettings.gamepadCursorSensitivity.save(value)
            },
            unit = "%"
        )
    }

    /**
     * Uses the same gating and updateState/save split again, here applied to
     * gamepadCameraSensitivity.
     */
    internal val gamepadCameraSensitivitySlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_gamepad_camera_sensitivity_title),
            value = AllSettings.gamepadCameraSensitivity.state,
            onValueChange = { value ->
                AllSettings.gamepadCameraSensitivity.updateState(value)
            },
            enabled = AllSettings.gamepadControl.state,
            valueRange = getFloatRange(AllSettings.gamepadCameraSensitivity),
            onValueChangeFinished = { value ->
                AllSettings.gamepadCameraSensitivity.save(value)
            },
            unit = "%"
        )
    }

    /**
     * Acts as the master switch for the two gesture action lists and the gesture delay slider,
     * which all take gestureControl's state as their enabled flag.
     */
    internal val gestureControlSwitch: @Composable LazyItemScope.() -> Unit = {
        MenuSwitchButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(R.string.settings_control_gesture_control_title),
            value = AllSettings.gestureControl.state,
            onValueChange = { value ->
                AllSettings.gestureControl.save(value)
            }
        )
    }

    /**
     * Lists every GestureActionType entry for a tap. The choice is saved to gestureTapMouseAction
     * immediately and can be changed only while gestureControl is on.
     */
    internal val gestureTapActionList: @Composable LazyItemScope.() -> Unit = {
        MenuListLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_control_gesture_tap_action_title),
            items = GestureActionType.entries,
            value = AllSettings.gestureTapMouseAction.state,
            onValueChange = { value ->
                AllSettings.gestureTapMouseAction.save(value)
            },
            getName = { stringResource(it.nameRes) },
            enabled = AllSettings.gestureControl.state
        )
    }

    /**
     * Offers the same entries as gestureTapActionList but stores the choice in
     * gestureLongPressMouseAction, so tap and long press can be given different actions.
     */
    internal val gestureLongPressActionList: @Composable LazyItemScope.() -> Unit = {
        MenuListLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_control_gesture_long_press_action_title),
            items = GestureActionType.entries,
            value = AllSettings.gestureLongPressMouseAction.state,
            onValueChange = { value ->
                AllSettings.gestureLongPressMouseAction.save(value)
            },
            getName = { stringResource(it.nameRes) },
            enabled = AllSettings.gestureControl.state
        )
    }

    /**
     * Takes its limits from gestureLongPressDelay, which is a separate setting from
     * mouseLongPressDelay. It is enabled only while gestureControl is on.
     */
    internal val gestureLongPressDelaySlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.settings_control_gesture_long_press_delay_title),
            value = AllSettings.gestureLongPressDelay.state,
            onValueChange = { value ->
                AllSettings.gestureLongPressDelay.updateState(value)
            },
            enabled = AllSettings.gestureControl.state,
            valueRange = getFloatRange(AllSettings.gestureLongPressDelay),
            onValueChangeFinished = { value ->
                AllSettings.gestureLongPressDelay.save(value)
            },
            unit = "ms"
        )
    }

    /**
     * Tied to showMenuBall like the FPS and memory switches. Turning the menu ball off therefore
     * locks its opacity at the last saved value.
     */
    internal val menuBallOpacitySlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.game_menu_option_menu_ball_opacity),
            value = AllSettings.menuBallOpacity.state,
            onValueChange = { value ->
                AllSettings.menuBallOpacity.updateState(value)
            },
            enabled = AllSettings.showMenuBall.state,
            valueRange = getFloatRange(AllSettings.menuBallOpacity),
            onValueChangeFinished = { value ->
                AllSettings.menuBallOpacity.save(value)
            },
            unit = "%"
        )
    }

    /**
     * Has no enabled argument, so the controls' opacity can always be changed. The final value is
     * saved through controlsOpacity.
     */
    internal val controlsOpacitySlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.game_menu_option_controls_opacity),
            value = AllSettings.controlsOpacity.state,
            onValueChange = { value ->
                AllSettings.controlsOpacity.updateState(value)
            },
            valueRange = getFloatRange(AllSettings.controlsOpacity),
            onValueChangeFinished = { value ->
                AllSettings.controlsOpacity.save(value)
            },
            unit = "%"
        )
    }

    /**
     * Adds another 8 dp Spacer with no setting attached.
     */
    internal val hotbarSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * Saving HotbarRule.Custom is the only way to enable hotbarWidthSlider and hotbarHeightSlider,
     * because both check for that exact entry.
     */
    internal val hotbarRuleList: @Composable LazyItemScope.() -> Unit = {
        MenuListLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.game_menu_option_hotbar_rule),
            items = HotbarRule.entries,
            value = AllSettings.hotbarRule.state,
            onValueChange = { value ->
                AllSettings.hotbarRule.save(value)
            },
            getName = { stringResource(it.nameRes) }
        )
    }

    // The stored hotbar size is ten times the percentage shown on the slider
    internal val hotbarWidthSlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.game_menu_option_hotbar_width),
            value = AllSettings.hotbarWidth.state / 10f,
            onValueChange = { value ->
                AllSettings.hotbarWidth.updateState((value * 10f).toInt())
            },
            enabled = AllSettings.hotbarRule.state == HotbarRule.Custom,
            valueRange = 0f..100f,
            onValueChangeFinished = { value ->
                AllSettings.hotbarWidth.save((value * 10f).toInt())
            },
            unit = "%"
        )
    }

    /**
     * Uses the same tenfold scaling as the width slider, over a fixed 0–100 range, so stored
     * values span 0 to 1000. For example, a stored 455 shows as 45.5, and a drag to 45.57 becomes
     * 455.7, which toInt truncates to 455. It is enabled only under HotbarRule.Custom.
     */
    internal val hotbarHeightSlider: @Composable LazyItemScope.() -> Unit = {
        MenuSliderLayout(
            modifier = Modifier.fillMaxWidth(),
            title = stringResource(R.string.game_menu_option_hotbar_height),
            value = AllSettings.hotbarHeight.state / 10f,
            onValueChange = { value ->
                AllSettings.hotbarHeight.updateState((value * 10f).toInt())
            },
            enabled = AllSettings.hotbarRule.state == HotbarRule.Custom,
            valueRange = 0f..100f,
            onValueChangeFinished = { value ->
                AllSettings.hotbarHeight.save((value * 10f).toInt())
            },
            unit = "%"
        )
    }

    /**
     * Has a BoxScope receiver, so it is placed in a Box instead of a lazy list. It draws the menu
     * title with 8 dp padding in the theme's titleMedium style and reads no setting.
     */
    internal val menuTitle: @Composable BoxScope.() -> Unit = {
        Text(
            text = stringResource(R.string.game_menu_title),
            modifier = Modifier.padding(8.dp),
            style = MaterialTheme.typography.titleMedium
        )
    }
}
