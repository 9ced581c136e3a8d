/*
 * Holds shared composable lambdas for the asset search filter: the search field label, per-item
 * platform chips, platform labels with icons, and a clear icon. Each is created once as a property
 * of this object, so callers reuse one instance instead of writing a new lambda at every call
 * site. All visible text comes from string resources or from Platform.displayName.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform

internal object `ComposableSingletons$_Search_FilterKt` {
    val searchNameLabel: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.download_assets_filter_search_name))
    }
    /**
     * The FlowRowScope receiver fits this lambda to a flow row's per-item content slot, but the
     * body ignores it. It only forwards the item to PlatformIdentifier with the theme's small
     * shape.
     */
    val platformIdentifier: @Composable FlowRowScope.(item: Platform) -> Unit = { item ->
        PlatformIdentifier(
            platform = item,
            shape = MaterialTheme.shapes.small
        )
    }
    /**
     * Puts the platform icon and name on one row with an 8dp gap, centered vertically so the small
     * icon lines up with the text.
     */
    val platformLabel: @Composable (platform: Platform) -> Unit = { platform ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(space = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The drawable id comes from platform.getDrawable(), and the size is fixed at 14dp to
            // match the labelMedium text beside it.
            Icon(
                painter = painterResource(
                    id = platform.getDrawable()
                ),
                contentDescription = platform.displayName,
                modifier = Modifier.size(size = 14.dp)
            )
            Text(
                text = platform.displayName,
                style = MaterialTheme.typography.labelMedium
            )
        }
    }
    /**
     * A 20dp outlined clear icon whose content description is the localized generic clear string.
     */
    val clearIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Clear,
            contentDescription = stringResource(id = R.string.generic_clear),
            modifier = Modifier.size(size = 20.dp)
        )
    }
}
