package com.prinetec.zalithlauncher.ui.screens.game.elements

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/**
 * Composable lambdas used by the joystick manage operation UI.
 */
object ComposableSingletonsJoystickManageOperationUIKt {
    /**
     * Close button text.
     */
    @JvmField
    val closeButtonLambda: @Composable RowScope.() -> Unit = @Composable {
        // The label is read from a string resource, so it follows the device locale.
        MarqueeText(text = stringResource(R.string.generic_close))
    }
}
