package com.prinetec.zalithlauncher.ui.screens.game.elements

/**
 * Gives every item a null key.
 */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
