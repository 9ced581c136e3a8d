package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchData
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.utils.ModTranslations
import com.prinetec.zalithlauncher.game.version.installed.Version

/** 下载单个资源版本的状态 */
sealed interface DownloadSingleOperation {
    data object None : DownloadSingleOperation
    data class WarningForMobileData(
        val targetClass: PlatformClasses,
        val targetVersion: PlatformVersion,
        val targetDependencies: List<PlatformVersion.PlatformDependency>
    ) : DownloadSingleOperation
    data class SelectVersion(
        val targetClass: PlatformClasses,
        val targetVersion: PlatformVersion,
        val targetDependencies: List<PlatformVersion.PlatformDependency>
    ) : DownloadSingleOperation
}

/** 移动数据警告，然后选择要下载到的游戏版本 */
@Composable
fun DownloadSingleOperation(
    operation: DownloadSingleOperation,
    onOperation: (DownloadSingleOperation) -> Unit,
    onVersionSelected: (PlatformClasses, PlatformVersion, List<String>) -> Unit,
    onDependencySelected: (PlatformVersion.PlatformDependency, PlatformClasses) -> Unit
) {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}

/** 一页搜索结果 */
data class AssetsPage(
    val page: Int,
    val index: Int,
    val totalPage: Int,
    val isLastPage: Boolean,
    val data: List<Pair<PlatformSearchData, ModTranslations.Mod?>>
)

@Composable
fun SelectVersionListItem(
    modifier: Modifier = Modifier,
    version: Version,
    selected: Boolean,
    onSelected: () -> Unit,
    onUnSelected: () -> Unit
) {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}

@Composable
fun PlatformIdentifier(platform: Platform, shape: Shape) {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}
