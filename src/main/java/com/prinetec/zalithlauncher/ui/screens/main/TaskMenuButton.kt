/*
 * Composable button that shows an indeterminate progress bar beside a task icon and toggles an
 * expanded state when clicked. Each click goes through a remembered ExpandedStateToggle that calls
 * changeExpandedState.
 */
package com.prinetec.zalithlauncher.ui.screens.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Task
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R

internal class TaskMenuButton(
    private val changeExpandedState: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Clipping before clickable keeps the press indication inside the large shape. Padding
        // comes after clickable, so it lies inside the click area. With a 120dp width plus 8dp
        // padding on each side, the tappable row is 136dp wide.
        Row(
            modifier = Modifier
                .clip(MaterialTheme.shapes.large)
                .clickable(onClick = remember(changeExpandedState) {
                    // Keyed on changeExpandedState, so recompositions reuse one toggle, and a new
                    // one is built only when a different lambda is passed.
                    ExpandedStateToggle(changeExpandedState = changeExpandedState)
                })
                .padding(8.dp)
                .width(120.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // No progress value is given, so the bar is indeterminate; its weight takes the space
            // left over, 120 − 8 − 22 = 90dp.
            LinearProgressIndicator(
                modifier = Modifier.weight(1f)
            )
            Icon(
                imageVector = Icons.Filled.Task,
                contentDescription = stringResource(R.string.main_task_menu),
                modifier = Modifier.size(22.dp)
            )
        }
    }
}
