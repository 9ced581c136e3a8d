/*
 * Choices for mouse control mode and for gesture-triggered mouse actions, each carrying the string
 * resource that names it; settings store them by constant name.
 */
package com.prinetec.zalithlauncher.setting.enums

import androidx.annotation.StringRes
import com.prinetec.zalithlauncher.R

/** 鼠标控制方式 */
enum class MouseControlMode(@StringRes val nameRes: Int) {
    CLICK(R.string.settings_control_mouse_control_mode_click),
    SLIDE(R.string.settings_control_mouse_control_mode_slide)
}

/** 手势触发的鼠标动作 */
enum class GestureActionType(@StringRes val nameRes: Int) {
    MOUSE_LEFT(R.string.settings_control_gesture_trigger_mouse_left),
    MOUSE_RIGHT(R.string.settings_control_gesture_trigger_mouse_right)
}
