/*
 * Turns a per-mod content-type lambda into an index-based function by reading items[index]; an
 * out-of-range index throws.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import com.prinetec.zalithlauncher.game.version.mod.RemoteMod

internal class ModsListContentTypeFunction(
    private val contentType: (RemoteMod) -> Any?,
    private val items: List<RemoteMod>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
