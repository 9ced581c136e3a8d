package com.prinetec.zalithlauncher.ui.screens.content

import com.prinetec.zalithlauncher.game.version.installed.Version

// Resolves the content type of the item at the given index
class VersionsItemContentType(
    val contentType: (Version) -> Any?,
    val items: List<Version>
) : (Int) -> Any? {
    /**
     * May return null; the index must be valid for items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
