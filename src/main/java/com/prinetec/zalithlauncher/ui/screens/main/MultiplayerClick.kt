/*
 * Click handler that calls toMultiplayerScreen only when inMultiplayerScreen is false; otherwise
 * the click is ignored.
 */
package com.prinetec.zalithlauncher.ui.screens.main

internal class MultiplayerClick(
    private val inMultiplayerScreen: Boolean,
    private val toMultiplayerScreen: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (!inMultiplayerScreen) toMultiplayerScreen()
    }
}
