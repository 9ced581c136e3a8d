/*
 * Places the children of the right-hand menu once measurement is done. It is passed as the
 * placement block, and invoke has Measurer2 lay out the measurables using the placeables that
 * performMeasure stored in the shared map.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer2

/**
 * 按测量结果放置子项
 */
internal class RightMenuConstraintLayoutPlacement(
    private val measurer: Measurer2,
    private val measurables: List<Measurable>,
    private val placeableMap: MutableMap<Measurable, Placeable>,
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) {
        with(measurer) {
            // Relies on placeableMap having been filled by the preceding performMeasure call for
            // these same measurables.
            scope.performLayout(
                measurables,
                placeableMap
            )
        }
    }
}
