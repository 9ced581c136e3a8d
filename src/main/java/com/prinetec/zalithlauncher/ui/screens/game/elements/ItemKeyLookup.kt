/*
 * Maps a list index to the key computed from the item at that index.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

//优化列表渲染所用
internal class ItemKeyLookup(
    private val key: (item: Any?) -> Any,
    private val items: List<Any?>
): (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
