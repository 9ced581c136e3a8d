/*
 * Click handler that calls toSettingsScreen only while inSettingsScreen is false.
 */
package com.prinetec.zalithlauncher.ui.screens.main

internal class SettingsClick(
    private val inSettingsScreen: Boolean,
    private val toSettingsScreen: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (!inSettingsScreen) toSettingsScreen()
    }
}
