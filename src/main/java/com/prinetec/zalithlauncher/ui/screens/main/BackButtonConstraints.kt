/*
 * Constraint block for ConstraintLayout that centers its item vertically in the parent and places
 * it after backCenter.
 */
package com.prinetec.zalithlauncher.ui.screens.main

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class BackButtonConstraints(
    private val backCenter: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.centerVerticallyTo(scope.parent)

        // Start edge sits 16dp past backCenter's end edge.
        scope.start.linkTo(
            anchor = backCenter.end,
            margin = 16.dp
        )
    }
}
