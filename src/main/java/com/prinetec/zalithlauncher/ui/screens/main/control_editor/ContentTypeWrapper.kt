/*
 * Turns a per-item content-type function into an index-based one, and an out-of-range index throws
 * from items.
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor

internal class ContentTypeWrapper<in T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
