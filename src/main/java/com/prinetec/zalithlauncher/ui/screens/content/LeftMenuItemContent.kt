/*
 * Renders one row of a lazy list of game paths. It looks up the path at the given index and marks
 * it current when its path string equals the shared current-path state. It builds remembered
 * click, rename and delete callbacks and passes them to the row layout.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.*
import com.prinetec.zalithlauncher.game.path.GamePath
import com.prinetec.zalithlauncher.ui.screens.content.elements.GamePathItemLayout
import com.prinetec.zalithlauncher.ui.screens.content.elements.GamePathOperation

class LeftMenuItemContent(
    val items: List<GamePath>,
    val isRefreshing: Boolean,
    val context: Context,
    val changePathOperation: (GamePathOperation) -> Unit,
    val currentPathState: State<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        // The index must come from this same items list, or the lookup throws.
        val pathItem = items[index]
        // Reading the State value here makes the row recompose whenever the current path changes.
        val isCurrent = currentPathState.value == pathItem.path

        // The click action copies isRefreshing when it is created, so it is keyed on it. Otherwise
        // a stale false would let taps through during a refresh.
        val onClick: () -> Unit = remember(isRefreshing, pathItem, context) {
            PathItemClickAction(
                isRefreshing = isRefreshing,
                pathItem = pathItem,
                context = context
            )
        }
        // Keying on the callback and the item keeps one instance across recompositions until
        // either changes.
        val onRename: () -> Unit = remember(changePathOperation, pathItem) {
            RenamePathAction(changePathOperation, pathItem)
        }
        val onDelete: () -> Unit = remember(changePathOperation, pathItem) {
            DeletePathAction(changePathOperation, pathItem)
        }
        GamePathItemLayout(
            pathItem = pathItem,
            isCurrent = isCurrent,
            onClick = onClick,
            onRename = onRename,
            onDelete = onDelete
        )
    }
}
