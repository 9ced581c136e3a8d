/*
 * A callable that passes its captured version to the versions navigation callback.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import com.prinetec.zalithlauncher.game.version.installed.Version

internal class VersionNavigateAction(
    val navigateToVersions: (Version) -> Unit,
    val version: Version
) : () -> Unit {
    override fun invoke() {
        navigateToVersions(version)
    }
}
