package com.prinetec.zalithlauncher.ui.screens.content

import com.prinetec.zalithlauncher.game.version.installed.Version

// Resolves the key of the item at the given index
class VersionsItemKey(
    val key: (Version) -> Any,
    val items: List<Version>
) : (Int) -> Any {
    /**
     * An index outside items throws; keys come from the given function.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
