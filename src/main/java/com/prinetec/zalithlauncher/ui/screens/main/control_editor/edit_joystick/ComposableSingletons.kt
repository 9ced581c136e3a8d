/*
 * Holds two composable lazy-list item lambdas, each emitting a Spacer with a bare Modifier, so
 * neither sets a size of its own.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_joystick

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object `ComposableSingletons$EditStyleDialogKt` {
    internal val spacerItemBefore: (@Composable LazyItemScope.() -> Unit) = {
        Spacer(Modifier)
    }

    internal val spacerItemAfter: (@Composable LazyItemScope.() -> Unit) = {
        Spacer(Modifier)
    }
}
