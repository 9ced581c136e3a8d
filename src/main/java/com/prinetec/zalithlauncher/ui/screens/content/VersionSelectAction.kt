/*
 * Handles selecting a version. An invalid version puts an InvalidDelete operation into shared
 * state. A valid version that differs from the current one is saved as current by its name.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.runtime.MutableState
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.screens.content.elements.VersionsOperation

internal class VersionSelectAction(
    val version: Version,
    val currentVersion: Version?,
    val versionsOperationState: MutableState<VersionsOperation>
) : () -> Unit {
    override fun invoke() {
        // Selecting the version that is already current does nothing.
        if (!version.isValid()) {
            //无效版本，显示一个无效提示
            versionsOperationState.value = VersionsOperation.InvalidDelete(version)
        } else if (version != currentVersion) {
            // Kotlin's != uses equals, so when currentVersion is null any valid version gets
            // saved.
            VersionsManager.saveCurrentVersion(version.getVersionName())
        }
    }
}
