/*
 * Index-based key function that looks up the item at that index and applies key to it.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

class DependencyKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
