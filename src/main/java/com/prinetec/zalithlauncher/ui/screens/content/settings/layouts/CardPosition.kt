/*
 * Enumerates eight fixed card positions; the constants carry no data or behavior.
 */
package com.prinetec.zalithlauncher.ui.screens.content.settings.layouts

enum class CardPosition {
    Top,
    TopStart,
    TopEnd,
    Middle,
    Bottom,
    BottomStart,
    BottomEnd,
    Single
}
