/*
 * Loads a project and its versions from a platform, shows them, and passes a clicked version up
 * through onDownload. produceState starts at null, which shows a spinner, and then holds a Result:
 * a failure shows one message, and a success shows the platform badge, title, summary and one
 * clickable row per version. Loading is keyed on the nav key, so a different project triggers a
 * new load.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.download

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformProject
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.getProject
import com.prinetec.zalithlauncher.game.download.assets.platform.getProjectVersions
import com.prinetec.zalithlauncher.ui.screens.NormalNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.PlatformIdentifier
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 项目详情与它的版本列表；点击一个版本下载它 */
@Composable
fun DownloadAssetsScreen(
    mainScreenKey: TitledNavKey?,
    currentKey: TitledNavKey?,
    downloadScreenKey: TitledNavKey?,
    downloadModScreenKey: TitledNavKey?,
    key: NormalNavKey.DownloadAssets,
    eventViewModel: EventViewModel,
    onDownload: (PlatformClasses, PlatformVersion, Any?, List<PlatformVersion.PlatformDependency>) -> Unit
) {
    // Both requests sit inside one runCatching and run one after the other on the IO dispatcher,
    // so if either fails the whole result is a failure and nothing partial is shown.
    val loaded by produceState<Result<Pair<PlatformProject, List<PlatformVersion>>>?>(null, key) {
        value = runCatching {
            withContext(Dispatchers.IO) { getProject(key.platform, key.projectId) to getProjectVersions(key.platform, key.projectId) }
        }
    }
    Column(modifier = Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Copied into a local so the null and failure checks can smart-cast the delegated value.
        val result = loaded
        when {
            result == null -> CircularProgressIndicator()
            result.isFailure -> Text(stringResource(R.string.download_assets_failed_to_get_project))
            else -> {
                // getOrThrow cannot throw here because failures were handled in the branch above.
                val (project, versions) = result.getOrThrow()
                PlatformIdentifier(project.platform, MaterialTheme.shapes.small)
                Text(text = project.title, style = MaterialTheme.typography.titleMedium)
                Text(text = project.summary, style = MaterialTheme.typography.bodySmall)
                LazyColumn(modifier = Modifier.fillMaxWidth()) {
                    // Each row passes the key's classes, the clicked version, the project as the
                    // untyped third value, and that version's required dependencies.
                    items(versions) { version ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onDownload(key.versionClasses, version, project, version.requiredDependencies) }
                                .padding(vertical = 6.dp)
                        ) {
                            Text(text = version.displayName, style = MaterialTheme.typography.titleSmall)
                            // Game versions are joined with commas; for example 1.20.1 and 1.20.4
                            // are shown as "1.20.1, 1.20.4".
                            Text(text = version.gameVersions.joinToString(", "), style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }
    }
}
