/*
 * Provides one empty composable and left and right arrow icons as shared slider slot content.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowLeft
import androidx.compose.material.icons.automirrored.rounded.ArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

private val SlidersEmptyContent: @Composable () -> Unit = {}

/**
 * Auto-mirrored icons flip in right-to-left layouts. A null content description keeps
 * accessibility services from announcing them, so they serve as decoration.
 */
private val SlidersLeftArrowIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowLeft,
        contentDescription = null
    )
}

private val SlidersRightArrowIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowRight,
        contentDescription = null
    )
}
