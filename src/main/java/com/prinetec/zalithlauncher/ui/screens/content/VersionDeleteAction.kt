/*
 * A callable that requests deletion of one version by writing a Delete operation into shared
 * state.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.runtime.MutableState
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.ui.screens.content.elements.VersionsOperation

internal class VersionDeleteAction(
    val version: Version,
    val versionsOperationState: MutableState<VersionsOperation>
) : () -> Unit {
    override fun invoke() {
        // Assigning replaces whatever operation was pending and notifies the state's observers.
        versionsOperationState.value = VersionsOperation.Delete(version)
    }
}
