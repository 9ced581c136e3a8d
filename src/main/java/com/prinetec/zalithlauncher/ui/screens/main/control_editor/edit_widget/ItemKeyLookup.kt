/*
 * Adapts a per-item key function so that callers can pass list indices instead.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor.edit_widget

/**
 * Maps a list index to the key of the item at that index.
 */
class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        return key(item)
    }
}
