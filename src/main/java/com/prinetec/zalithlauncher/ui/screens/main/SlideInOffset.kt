package com.prinetec.zalithlauncher.ui.screens.main

/**
 * Ignores its argument and always returns -50, so an input of 200 still gives -50.
 */
internal object Minus50OffsetA : (Int) -> Int {
    override fun invoke(p1: Int): Int {
        return -50
    }
}
