/*
 * Shows a short toast with the localized message that the gamepad remapping reset has finished.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings

import android.content.Context
import android.widget.Toast

import com.prinetec.zalithlauncher.R

internal fun showGamepadResetFinishedToast(context: Context) {
    Toast.makeText(context, context.getString(R.string.settings_gamepad_remapping_reset_finished), Toast.LENGTH_SHORT).show()
}
