/*
 * Returns -50 whatever fullHeight is passed; height never affects the result.
 */
package com.prinetec.zalithlauncher.ui.screens.main

internal object SlideInOffset : (Int) -> Int {
    override fun invoke(fullHeight: Int): Int {
        return -50
    }
}
