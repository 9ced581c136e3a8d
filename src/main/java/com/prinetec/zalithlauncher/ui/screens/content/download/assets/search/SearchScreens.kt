package com.prinetec.zalithlauncher.ui.screens.content.download.assets.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.searchAssets
import com.prinetec.zalithlauncher.ui.screens.NestedNavKey
import com.prinetec.zalithlauncher.ui.screens.TitledNavKey
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetsPage
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.`ComposableSingletons$_Search_FilterKt`
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.`ComposableSingletons$_Search_ResultKt`
import kotlinx.coroutines.Dispatchers
import java.util.Locale
import kotlinx.coroutines.withContext

/**
 * 在 CurseForge 或 Modrinth 上按名称搜索 [classes] 类别的项目，分页显示；点击打开项目
 */
@Composable
fun SearchAssetsScreen(
    classes: PlatformClasses,
    openDownloadAssets: (Platform, String, Any?) -> Unit
) {
    var platform by rememberSaveable { mutableStateOf(classes.platforms.first()) }
    var query by rememberSaveable { mutableStateOf("") }
    var page by rememberSaveable { mutableIntStateOf(0) }
    val result by produceState<Result<AssetsPage>?>(null, platform, query, page) {
        value = null
        value = runCatching { withContext(Dispatchers.IO) { searchAssets(platform, classes, query, page).getAssetsPage(classes) } }
    }
    Column(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it; page = 0 },
                label = `ComposableSingletons$_Search_FilterKt`.searchNameLabel,
                trailingIcon = {
                    IconButton(onClick = { query = ""; page = 0 }, content = `ComposableSingletons$_Search_FilterKt`.clearIcon)
                },
                singleLine = true,
                modifier = Modifier.weight(1f)
            )
            classes.platforms.forEach { item ->
                FilterChip(
                    selected = item == platform,
                    onClick = { platform = item; page = 0 },
                    label = { `ComposableSingletons$_Search_FilterKt`.platformLabel(item) }
                )
            }
        }
        val current = result
        when {
            current == null -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            current.isFailure -> Text(stringResource(R.string.download_assets_failed_to_get_result))
            current.getOrThrow().data.isEmpty() -> Text(stringResource(R.string.generic_no_matching_items))
            else -> {
                val assets = current.getOrThrow()
                LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                    items(assets.data, key = { it.first.platform.name + it.first.projectId }) { (item, translation) ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { openDownloadAssets(item.platform, item.projectId, item) }
                                .padding(vertical = 6.dp)
                        ) {
                            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                `ComposableSingletons$_Search_FilterKt`.platformIdentifier(this, item.platform)
                                // 中文环境下显示译名
                                val name = translation?.takeIf { Locale.getDefault().language == "zh" }?.let { "${it.chineseName} (${item.title})" }
                                Text(text = name ?: item.title, style = MaterialTheme.typography.titleSmall)
                            }
                            Text(text = item.summary, style = MaterialTheme.typography.bodySmall, maxLines = 2)
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { page-- }, enabled = page > 0, content = `ComposableSingletons$_Search_ResultKt`.previousPageIcon)
                    Text("${assets.page} / ${assets.totalPage.coerceAtLeast(1)}")
                    IconButton(onClick = { page++ }, enabled = !assets.isLastPage, content = `ComposableSingletons$_Search_ResultKt`.nextPageIcon)
                }
            }
        }
    }
}

/** 搜索模组 */
@Composable
fun SearchModScreen(
    mainScreenKey: TitledNavKey?,
    screenKey: TitledNavKey?,
    currentKey: NestedNavKey.DownloadMod,
    downloadModScreenKey: TitledNavKey?,
    openDownloadAssets: (Platform, String, Any?) -> Unit
) {
    SearchAssetsScreen(PlatformClasses.MOD, openDownloadAssets)
}

/** 搜索存档 */
@Composable
fun SearchSavesScreen(
    mainScreenKey: TitledNavKey?,
    screenKey: TitledNavKey?,
    currentKey: NestedNavKey.DownloadSaves,
    downloadSavesScreenKey: TitledNavKey?,
    openDownloadAssets: (Platform, String, Any?) -> Unit
) {
    SearchAssetsScreen(PlatformClasses.SAVES, openDownloadAssets)
}
