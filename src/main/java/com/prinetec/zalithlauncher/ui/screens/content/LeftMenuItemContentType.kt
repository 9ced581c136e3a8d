package com.prinetec.zalithlauncher.ui.screens.content

import com.prinetec.zalithlauncher.game.path.GamePath

// Resolves the content type of the item at the given index
class LeftMenuItemContentType(
    val contentType: (GamePath) -> Any?,
    val items: List<GamePath>
) : (Int) -> Any? {
    /**
     * May return null; the index must be valid for items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
