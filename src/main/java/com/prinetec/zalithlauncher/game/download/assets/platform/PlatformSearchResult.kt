/*
 * Defines the search-item and search-page views that both platforms implement, plus the helper
 * that moves hits to the front when their local Chinese name contains a Chinese query.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform

import com.prinetec.zalithlauncher.game.download.assets.utils.getTranslations
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetsPage

/** 平台搜索结果中的一项 */
interface PlatformSearchData {
    val platform: Platform
    val projectId: String
    val title: String
    val summary: String
    val downloads: Long
}

/** 一页搜索结果 */
interface PlatformSearchResult {
    fun getAssetsPage(classes: PlatformClasses): AssetsPage

    /** 将中文名与搜索词相符的结果排到前面 */
    fun processChineseSearchResults(searchFilter: String, classes: PlatformClasses): PlatformSearchResult
}

/** 搜索词中含有中文 */
fun String.containsChinese() = any { it in '\u4e00'..'\u9fff' }

/**
 * 搜索词含中文时，将中文译名包含搜索词的结果稳定地排到前面；否则保持原顺序
 */
fun <T> searchRankWithChineseBias(
    list: List<T>,
    searchFilter: String,
    classes: PlatformClasses,
    slugOf: (T) -> String
): List<T> {
    // Returns the list unchanged unless the query holds a character in U+4E00..U+9FFF, the CJK
    // Unified Ideographs block.
    if (!searchFilter.containsChinese()) return list
    val translations = getTranslations(classes)
    // partition keeps the original relative order inside each group, so the ranking is stable; a
    // slug missing from the table counts as unmatched, and the query is trimmed before matching.
    val (matched, others) = list.partition { item ->
        translations.getModBySlugId(slugOf(item))?.chineseName?.contains(searchFilter.trim()) == true
    }
    return matched + others
}
