/*
 * Icon lambdas for the game version selection screen: a refresh icon and a link icon labeled Wiki.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.game

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Link
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.prinetec.zalithlauncher.R

object SelectGameVersionScreenKt {
    @Suppress("unused")
    val refreshIconLambda: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(R.string.generic_refresh)
        )
    }

    /**
     * The content description is a fixed literal rather than a string resource, so screen readers
     * announce "Wiki" in every locale.
     */
    val wikiIconLambda: @Composable () -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Outlined.Link,
            contentDescription = "Wiki"
        )
    }
}
