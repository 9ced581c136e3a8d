package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformProject
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchData
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.getProject
import com.prinetec.zalithlauncher.game.download.assets.utils.ModTranslations
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.ui.components.MarqueeText
import com.prinetec.zalithlauncher.ui.components.SimpleAlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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

/**
 * 移动数据时先警告，然后选择要下载到的已安装版本；对话框中列出必需的其它项目，点击打开它
 */
@Composable
fun DownloadSingleOperation(
    operation: DownloadSingleOperation,
    onOperation: (DownloadSingleOperation) -> Unit,
    onVersionSelected: (PlatformClasses, PlatformVersion, List<String>) -> Unit,
    onDependencySelected: (PlatformVersion.PlatformDependency, PlatformClasses) -> Unit
) {
    when (operation) {
        is DownloadSingleOperation.None -> {}
        is DownloadSingleOperation.WarningForMobileData -> SimpleAlertDialog(
            title = stringResource(R.string.generic_warning),
            text = stringResource(R.string.download_install_warning_mobile_data),
            confirmText = stringResource(R.string.generic_anyway),
            onConfirm = {
                onOperation(DownloadSingleOperation.SelectVersion(operation.targetClass, operation.targetVersion, operation.targetDependencies))
            },
            onCancel = { onOperation(DownloadSingleOperation.None) }
        )
        is DownloadSingleOperation.SelectVersion -> {
            val versions = VersionsManager.versions.value
            val selected = remember(operation) { mutableStateListOf<Version>().apply { VersionsManager.currentVersion.value?.let(::add) } }
            AlertDialog(
                onDismissRequest = { onOperation(DownloadSingleOperation.None) },
                title = { Text(stringResource(R.string.download_assets_install_assets_for_versions)) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (versions.isEmpty()) Text(stringResource(R.string.download_assets_no_installed_versions))
                        val listState = rememberLazyListState()
                        LaunchedEffect(operation) { scrollToSelectedVersion(selected, versions, listState) }
                        val content = VersionListItemContent(versions, selected, { selected.add(it) }, { selected.remove(it) })
                        LazyColumn(state = listState, modifier = Modifier.heightIn(max = 160.dp)) {
                            items(
                                count = versions.size,
                                key = ChoseGameVersionKey({ it.getVersionName() }, versions),
                                contentType = ChoseGameVersionContentType(ChoseGameVersionNullContentType, versions)
                            ) { index -> content(this, index) }
                        }
                        if (operation.targetDependencies.isNotEmpty()) {
                            Text(stringResource(R.string.download_assets_dependency_projects), style = MaterialTheme.typography.titleSmall)
                            LazyColumn(modifier = Modifier.heightIn(max = 120.dp)) {
                                val dependencies = operation.targetDependencies
                                items(
                                    count = dependencies.size,
                                    key = DependencyKey({ (it as PlatformVersion.PlatformDependency).projectId }, dependencies),
                                    contentType = { DependencyNullContentType(dependencies[it]) }
                                ) { index ->
                                    DependencyItem(dependencies[index], operation.targetClass) { dependency, classes ->
                                        onOperation(DownloadSingleOperation.None)
                                        onDependencySelected(dependency, classes)
                                    }
                                }
                            }
                        }
                    }
                },
                confirmButton = {
                    Button(
                        onClick = {
                            onOperation(DownloadSingleOperation.None)
                            onVersionSelected(operation.targetClass, operation.targetVersion, selected.map { it.getVersionName() })
                        },
                        enabled = selected.isNotEmpty(),
                        content = `ComposableSingletons$_Download_SingleKt`.installText
                    )
                },
                dismissButton = {
                    FilledTonalButton(
                        onClick = { onOperation(DownloadSingleOperation.None) },
                        content = `ComposableSingletons$_Download_SingleKt`.cancelText
                    )
                }
            )
        }
    }
}

/** 一个必需的项目：读取到项目后可点击打开 */
@Composable
private fun DependencyItem(
    dependency: PlatformVersion.PlatformDependency,
    defaultClasses: PlatformClasses,
    onDependencyClicked: (PlatformVersion.PlatformDependency, PlatformClasses) -> Unit
) {
    val project by produceState<PlatformProject?>(null, dependency) {
        value = runCatching { withContext(Dispatchers.IO) { getProject(dependency.platform, dependency.projectId) } }.getOrNull()
    }
    val loaded = project
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = loaded != null, onClick = loaded?.let { DependencyClick(onDependencyClicked, dependency, it, defaultClasses) } ?: {})
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        PlatformIdentifier(dependency.platform, MaterialTheme.shapes.small)
        MarqueeText(text = loaded?.title ?: stringResource(R.string.download_assets_loading_dep_project))
    }
}

/** 一页搜索结果 */
data class AssetsPage(
    val page: Int,
    val index: Int,
    val totalPage: Int,
    val isLastPage: Boolean,
    val data: List<Pair<PlatformSearchData, ModTranslations.Mod?>>
)

/** 可勾选的已安装版本 */
@Composable
fun SelectVersionListItem(
    modifier: Modifier = Modifier,
    version: Version,
    selected: Boolean,
    onSelected: () -> Unit,
    onUnSelected: () -> Unit
) {
    val toggle = { if (selected) onUnSelected() else onSelected() }
    Row(modifier = modifier.clickable(onClick = toggle), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = selected, onCheckedChange = { toggle() })
        MarqueeText(text = version.getVersionName())
    }
}

/** 平台的名称标签，各平台颜色不同 */
@Composable
fun PlatformIdentifier(platform: Platform, shape: Shape) {
    Surface(
        shape = shape,
        color = when (platform) {
            Platform.CURSEFORGE -> Color(0xFFF16436)
            Platform.MODRINTH -> Color(0xFF1BD96A)
        },
        contentColor = Color.Black
    ) {
        Text(text = platform.displayName, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
    }
}
