package com.prinetec.zalithlauncher.ui.screens.main

internal class DownloadClick(
    private val inDownloadScreen: Boolean,
    private val toDownloadScreen: () -> Unit
) : () -> Unit {
    override fun invoke() {
        if (!inDownloadScreen) toDownloadScreen()
    }
}
