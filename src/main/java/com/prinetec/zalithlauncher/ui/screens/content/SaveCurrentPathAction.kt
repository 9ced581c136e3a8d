/*
 * A deferred action that, when invoked, stores the given path's id as the current path through
 * GamePathManager.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import com.prinetec.zalithlauncher.game.path.GamePath
import com.prinetec.zalithlauncher.game.path.GamePathManager

internal class SaveCurrentPathAction(val pathItem: GamePath) : () -> Unit {
    override fun invoke() {
        GamePathManager.saveCurrentPath(pathItem.id)
    }
}
