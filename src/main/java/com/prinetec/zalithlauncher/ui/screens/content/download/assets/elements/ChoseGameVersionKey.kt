/*
 * Turns a per-Version key function into one that takes a list index, by mapping the index through
 * items.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import com.prinetec.zalithlauncher.game.version.installed.Version

class ChoseGameVersionKey(
    private val key: (Version) -> Any,
    private val items: List<Version>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
