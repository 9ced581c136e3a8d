/*
 * Tab entry holding one Int title value; items with equal values compare equal.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_joystick

internal data class TabItem(
    val titleRes: Int
)
