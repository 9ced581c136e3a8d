package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_joystick

import androidx.compose.ui.graphics.Color

import com.prinetec.layer_controller.observable.ObservableJoystickStyleConfig

/**
 * Wraps a joystick style config as a (Color) -> Unit callback that writes each colour passed to it
 * into backgroundColor on that same config.
 */
internal class StyleConfigBackgroundColor(
    private val config: ObservableJoystickStyleConfig
) : (Color) -> Unit {
    override fun invoke(backgroundColor: Color) {
        config.backgroundColor = backgroundColor
    }
}
