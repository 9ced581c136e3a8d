/*
 * Turns a per-Version content-type function into one that takes a list index.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import com.prinetec.zalithlauncher.game.version.installed.Version

class ChoseGameVersionContentType(
    private val contentType: (Version) -> Any?,
    private val items: List<Version>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items makes this lookup throw.
        return contentType(items[index])
    }
}
