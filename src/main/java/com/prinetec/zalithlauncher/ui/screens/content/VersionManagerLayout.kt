/*
 * Shows the current version on the home screen as one clickable row that opens version management;
 * while a refresh runs it shows a spinner and a loading label in place of the version.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.ui.components.MarqueeText

/** 启动器主页上的当前版本，点击进入版本管理 */
@Composable
fun VersionManagerLayout(
    isRefreshing: Boolean,
    version: Version?,
    modifier: Modifier = Modifier,
    toVersionManageScreen: () -> Unit
) {
    // Clip comes before clickable so the press ripple stays inside the large rounded shape, and
    // padding comes after clickable so the whole padded area responds to taps.
    Row(
        modifier = modifier
            .clip(MaterialTheme.shapes.large)
            .clickable(onClick = toVersionManageScreen)
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isRefreshing) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp))
        }
        MarqueeText(
            text = when {
                isRefreshing -> stringResource(R.string.generic_loading)
                version == null -> stringResource(R.string.versions_manage_no_versions)
                else -> version.getVersionName()
            },
            style = MaterialTheme.typography.labelMedium
        )
    }
}
