/*
 * A callable that asks the path screen to rename one game path by sending a RenamePath operation.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import com.prinetec.zalithlauncher.game.path.GamePath
import com.prinetec.zalithlauncher.ui.screens.content.elements.GamePathOperation

internal class RenamePathAction(
    val changePathOperation: (GamePathOperation) -> Unit,
    val pathItem: GamePath
) : () -> Unit {
    override fun invoke() {
        // Nothing is renamed here; the callback's receiver handles it.
        changePathOperation(
            GamePathOperation.RenamePath(
                pathItem
            )
        )
    }
}
