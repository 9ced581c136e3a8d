package com.prinetec.zalithlauncher.ui.screens.main

/**
 * Returns -50 for any input, exactly like SlideInOffset.
 */
internal object SlideOutOffset : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int {
        return -50
    }
}
