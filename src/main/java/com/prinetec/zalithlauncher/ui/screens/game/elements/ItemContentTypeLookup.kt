/*
 * Maps a list index to the content type of the item at that index.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

//优化列表渲染所用
internal class ItemContentTypeLookup(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
): (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
