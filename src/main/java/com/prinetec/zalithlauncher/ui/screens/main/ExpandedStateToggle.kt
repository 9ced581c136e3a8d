/*
 * Click handler that forwards each call to changeExpandedState with no check.
 */
package com.prinetec.zalithlauncher.ui.screens.main

internal class ExpandedStateToggle(
    private val changeExpandedState: () -> Unit
) : () -> Unit {
    override fun invoke() {
        changeExpandedState()
    }
}
