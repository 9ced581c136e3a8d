/*
 * A callable that asks the path screen to delete one game path by sending a DeletePath operation.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import com.prinetec.zalithlauncher.game.path.GamePath
import com.prinetec.zalithlauncher.ui.screens.content.elements.GamePathOperation

internal class DeletePathAction(
    val changePathOperation: (GamePathOperation) -> Unit,
    val pathItem: GamePath
) : () -> Unit {
    override fun invoke() {
        // Nothing is removed here; the callback's receiver decides what happens.
        changePathOperation(
            GamePathOperation.DeletePath(
                pathItem
            )
        )
    }
}
