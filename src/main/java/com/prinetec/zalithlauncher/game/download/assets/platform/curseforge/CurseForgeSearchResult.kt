/*
 * Turns a deserialized CurseForge search response into an AssetsPage by pairing each result with
 * its translation entry and deriving page numbers from the pagination fields. It can also return a
 * reranked copy of the response for Chinese search text.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform.curseforge

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchResult
import com.prinetec.zalithlauncher.game.download.assets.platform.searchRankWithChineseBias
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgeData
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgePagination
import com.prinetec.zalithlauncher.game.download.assets.utils.getTranslations
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetsPage

import kotlinx.serialization.Serializable

@Serializable
class CurseForgeSearchResult(
    val data: Array<CurseForgeData>,
    val pagination: CurseForgePagination
) : PlatformSearchResult {
    override fun getAssetsPage(classes: PlatformClasses): AssetsPage {
        // Each result is paired with whatever getTranslations(classes) returns for its slug, and
        // the original order is kept.
        val resultData = data.map { version ->
            version to getTranslations(classes).getModBySlugId(version.slug)
        }
        val pageSize = pagination.pageSize
        // The last page is reached on a short page or when the results cover totalCount; for
        // example, index 40 plus 20 results with a totalCount of 60 gives 60 >= 60.
        val isEnd = pagination.resultCount < pageSize || (pagination.index + pagination.resultCount >= pagination.totalCount)
        // The current page is 1-based, so index 40 with pageSize 20 gives page 3.
        return AssetsPage(
            pagination.index / pageSize + 1,
            pagination.index,
            // total page count, rounded up
            ((pagination.totalCount + pageSize - 1) / pageSize).toInt(),
            isEnd,
            resultData
        )
    }

    /**
     * Only the order of data changes, ranked by slug, and the original pagination is reused
     * unchanged.
     */
    override fun processChineseSearchResults(searchFilter: String, classes: PlatformClasses): PlatformSearchResult {
        return CurseForgeSearchResult(
            searchRankWithChineseBias(data.toList(), searchFilter, classes) { it.slug }.toTypedArray(),
            pagination
        )
    }
}
