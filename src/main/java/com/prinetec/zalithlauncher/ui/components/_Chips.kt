/*
 * Defines a check mark icon as a lambda on AnimatedVisibilityScope, so it can be passed as the
 * content of an animated visibility block.
 */
package com.prinetec.zalithlauncher.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Sized to FilterChipDefaults.IconSize to match the standard chip icon slot.
 */
private val ChipsCheckIcon: @Composable AnimatedVisibilityScope.() -> Unit = {
    Icon(
        imageVector = Icons.Outlined.Check,
        contentDescription = null,
        modifier = Modifier.size(FilterChipDefaults.IconSize)
    )
}

/** 选中时动画显示勾号的筛选标签 */
@Composable
fun ChoiceChip(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        modifier = modifier,
        enabled = enabled,
        leadingIcon = {
            AnimatedVisibility(visible = selected, content = ChipsCheckIcon)
        }
    )
}
