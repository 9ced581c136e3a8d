/*
 * A callable that passes its captured version to the export navigation callback.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import com.prinetec.zalithlauncher.game.version.installed.Version

internal class VersionExportAction(
    val navigateToExport: (Version) -> Unit,
    val version: Version
) : () -> Unit {
    override fun invoke() {
        navigateToExport(version)
    }
}
