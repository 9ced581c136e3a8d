/*
 * Row of two top-bar icon buttons, back and home, whose click handlers are built from the
 * inLauncherScreen flag and navigation callbacks. The handlers are remembered, so recomposition
 * reuses them until one of their keys changes.
 */
package com.prinetec.zalithlauncher.ui.screens.main

import androidx.activity.OnBackPressedDispatcher
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R

internal class TopBarNavigationButtons(
    private val inLauncherScreen: Boolean,
    private val backDispatcher: OnBackPressedDispatcher,
    private val onScreenBack: () -> Unit,
    private val toMainScreen: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // fillMaxHeight on the row and on each button stretches the buttons to the bar's full
        // height.
        Row(
            modifier = Modifier.fillMaxHeight()
        ) {
            // Fixed 12dp inset before the back button.
            Spacer(modifier = Modifier.width(12.dp))

            IconButton(
                onClick = remember(inLauncherScreen, backDispatcher, onScreenBack) {
                    TopBarBackClick(inLauncherScreen, backDispatcher, this@Row, onScreenBack)
                },
                modifier = Modifier.fillMaxHeight()
            ) {
                // The auto-mirrored arrow flips in right-to-left layouts.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.generic_back)
                )
            }

            IconButton(
                onClick = remember(inLauncherScreen, toMainScreen) {
                    ToMainClick(inLauncherScreen, toMainScreen)
                },
                modifier = Modifier.fillMaxHeight()
            ) {
                Icon(
                    imageVector = Icons.Filled.Home,
                    contentDescription = stringResource(R.string.screen_launcher)
                )
            }
        }
    }
}
