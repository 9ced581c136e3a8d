/*
 * Icon content lambdas for the game download screens. They are held in an object, so each is built
 * once and every caller gets the same instance. Their content descriptions come from
 * stringResource at composition, so they follow the current locale.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.game

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R

object DownloadGameElementsKt {
    /**
     * Unlike the refresh icon below, this one fixes its size at 24.dp instead of relying on Icon's
     * default sizing.
     */
    @Suppress("unused")
    val clearIconLambda: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = androidx.compose.material.icons.Icons.Outlined.Clear,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.generic_clear),
            modifier = androidx.compose.ui.Modifier.size(24.dp) // 显式设定合适大小
        )
    }

    @Suppress("unused")
    val refreshIconLambda: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = androidx.compose.ui.res.stringResource(R.string.generic_refresh)
        )
    }

}
