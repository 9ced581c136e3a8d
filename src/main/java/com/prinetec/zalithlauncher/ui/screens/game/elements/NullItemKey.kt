package com.prinetec.zalithlauncher.ui.screens.game.elements

/**
 * A function that returns null for any item it gets.
 */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
