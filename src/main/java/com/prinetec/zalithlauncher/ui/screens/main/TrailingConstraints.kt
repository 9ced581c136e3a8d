/*
 * Constraint block that centers its item vertically in the parent and pins its end 12dp inside the
 * parent's end edge.
 */
package com.prinetec.zalithlauncher.ui.screens.main

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

internal object TrailingConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.top.linkTo(scope.parent.top)
        scope.bottom.linkTo(scope.parent.bottom)

        scope.end.linkTo(
            anchor = scope.parent.end,
            margin = 12.dp
        )
    }
}
