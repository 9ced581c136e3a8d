package com.prinetec.zalithlauncher.ui.screens.main

/**
 * Returns -50 for any input, exactly like Minus50OffsetA.
 */
internal object Minus50OffsetB : (Int) -> Int {
    override fun invoke(p1: Int): Int {
        return -50
    }
}
