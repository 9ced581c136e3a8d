/*
 * Provides one empty composable and left and right arrow icons as shared slider slot content.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowLeft
import androidx.compose.material.icons.automirrored.rounded.ArrowRight
import androidx.compose.material3.Icon
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlin.math.roundToInt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember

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

/**
 * 带数值与左右微调按钮的滑动条；微调一次移动 [stepSize]，并立即完成修改
 */
@Composable
fun SimpleTextSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    onValueChangeFinished: (Float) -> Unit,
    modifier: Modifier = Modifier,
    stepSize: Float = 1f,
    suffix: String = "",
    enabled: Boolean = true,
    trailing: @Composable () -> Unit = SlidersEmptyContent
) {
    fun step(delta: Float) {
        val newValue = (value + delta).coerceIn(valueRange)
        onValueChange(newValue)
        onValueChangeFinished(newValue)
    }
    // 点按轨道时修改与完成在同一帧内发生，完成时取最后一次修改的值，而不是上次重组时的值
    val latest = remember { mutableFloatStateOf(value) }
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { step(-stepSize) }, enabled = enabled, content = SlidersLeftArrowIcon)
        Slider(
            value = value,
            onValueChange = { latest.floatValue = it; onValueChange(it) },
            valueRange = valueRange,
            onValueChangeFinished = { onValueChangeFinished(latest.floatValue) },
            enabled = enabled,
            modifier = Modifier.weight(1f)
        )
        IconButton(onClick = { step(stepSize) }, enabled = enabled, content = SlidersRightArrowIcon)
        Text(text = "${value.roundToInt()}$suffix")
        trailing()
    }
}
