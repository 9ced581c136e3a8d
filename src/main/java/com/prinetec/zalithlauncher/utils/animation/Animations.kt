package com.prinetec.zalithlauncher.utils.animation

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 进入时从 [targetValue] 动画到 0，离开时回到 [targetValue]
 */
@Composable
fun swapAnimateDpAsState(
    targetValue: Dp,
    swapIn: Boolean,
    isHorizontal: Boolean
): State<Dp> = animateDpAsState(
    targetValue = if (swapIn) 0.dp else targetValue,
    animationSpec = tween(durationMillis = if (isHorizontal) 200 else 300),
    label = "swapAnimateDp"
)
