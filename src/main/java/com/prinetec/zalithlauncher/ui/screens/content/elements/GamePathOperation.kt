/*
 * Lists the actions that can be pending on the game directory list: none, adding a path, or
 * renaming or deleting a given GamePath. A screen holds one value and shows the matching dialog.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import com.prinetec.zalithlauncher.game.path.GamePath

/** 游戏目录列表上正在进行的操作 */
sealed interface GamePathOperation {
    data object None : GamePathOperation
    data object AddNewPath : GamePathOperation
    data class RenamePath(val item: GamePath) : GamePathOperation
    data class DeletePath(val item: GamePath) : GamePathOperation
}
