/*
 * Adapts a per-mod key lambda to index input; the index must lie within items.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import com.prinetec.zalithlauncher.game.version.mod.RemoteMod

internal class ModsListKeyFunction(
    private val key: (RemoteMod) -> Any,
    private val items: List<RemoteMod>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
