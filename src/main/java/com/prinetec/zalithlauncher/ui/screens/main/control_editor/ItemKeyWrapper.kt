/*
 * Turns a per-item key function into an index-based one by reading items[index].
 */
package com.prinetec.zalithlauncher.ui.screens.main.control_editor

internal class ItemKeyWrapper<in T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
