/*
 * Adapts a per-item content-type function so that callers can pass list indices instead.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

/**
 * Maps a list index to the content type of the item at that index.
 */
class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        return contentType(item)
    }
}
