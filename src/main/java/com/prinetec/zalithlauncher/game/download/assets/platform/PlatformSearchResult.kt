package com.prinetec.zalithlauncher.game.download.assets.platform

import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetsPage

/** 平台搜索结果中的一项 */
interface PlatformSearchData

/** 一页搜索结果 */
interface PlatformSearchResult {
    fun getAssetsPage(classes: PlatformClasses): AssetsPage

    /** 将中文名与搜索词相符的结果排到前面 */
    fun processChineseSearchResults(searchFilter: String, classes: PlatformClasses): PlatformSearchResult
}

/** 将中文译名与 [searchFilter] 相符的结果排到前面 */
fun <T> searchRankWithChineseBias(
    list: List<T>,
    searchFilter: String,
    classes: PlatformClasses,
    slugOf: (T) -> String
): List<T> {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}
