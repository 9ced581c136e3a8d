package com.prinetec.zalithlauncher.ui.screens.content

import com.prinetec.zalithlauncher.game.path.GamePath

// Resolves the key of the item at the given index
class LeftMenuItemKey(
    val key: (GamePath) -> Any,
    val items: List<GamePath>
) : (Int) -> Any {
    /**
     * An index outside items throws; keys come from the given function.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
