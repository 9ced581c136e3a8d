package com.prinetec.zalithlauncher.ui.screens.main

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

/**
 * Linking both top and bottom to the parent centres the element vertically, with its end 12dp
 * inside the parent's end.
 */
internal object TrailingConstraints : (ConstrainScope) -> Unit {
    override fun invoke(p1: ConstrainScope) {
        p1.top.linkTo(p1.parent.top)
        p1.bottom.linkTo(p1.parent.bottom)

        p1.end.linkTo(
            anchor = p1.parent.end,
            margin = 12.dp
        )
    }
}
