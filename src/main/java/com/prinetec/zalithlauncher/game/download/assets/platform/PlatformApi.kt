/*
 * Fetches search pages, single projects and version lists from CurseForge or Modrinth through the
 * shared HTTP client. Each reply is decoded into the platform's model and returned through the
 * common PlatformSearchResult, PlatformProject and PlatformVersion interfaces. Search pages are
 * zero-based on input and turned into item offsets of SEARCH_PAGE_SIZE, and every search page goes
 * through Chinese-name re-ranking before it is returned.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform

import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.CurseForgeSearchResult
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.getAllVersions
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgeFile
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgeFiles
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgeProject
import com.prinetec.zalithlauncher.game.download.assets.platform.modrinth.ModrinthProject
import com.prinetec.zalithlauncher.game.download.assets.platform.modrinth.ModrinthSearchResult
import com.prinetec.zalithlauncher.game.download.assets.platform.modrinth.ModrinthVersion
import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.UrlManager
import com.prinetec.zalithlauncher.path.UrlManager.url
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/*
 * CurseForge 与 Modrinth 的搜索、项目与版本
 */

const val SEARCH_PAGE_SIZE = 20

private const val CURSEFORGE_GAME_ID = 432

/** 搜索 [classes] 类别中名称与 [query] 相符的项目，[page] 从 0 开始 */
suspend fun searchAssets(platform: Platform, classes: PlatformClasses, query: String, page: Int): PlatformSearchResult {
    val result: PlatformSearchResult = when (platform) {
        Platform.CURSEFORGE -> GLOBAL_CLIENT.get(url(UrlManager.CURSEFORGE_API, "/v1/mods/search")) {
            parameter("gameId", CURSEFORGE_GAME_ID)
            parameter("classId", classes.curseForgeClassId)
            parameter("searchFilter", query)
            parameter("sortField", 2)
            parameter("sortOrder", "desc")
            // Both platforms page by item offset, so page 2 asks for items starting at 40.
            parameter("index", page * SEARCH_PAGE_SIZE)
            parameter("pageSize", SEARCH_PAGE_SIZE)
        }.body<CurseForgeSearchResult>()
        Platform.MODRINTH -> GLOBAL_CLIENT.get(url(UrlManager.MODRINTH_API, "/v2/search")) {
            parameter("query", query)
            // The facet value is a JSON array of arrays holding one project_type filter for the
            // requested class.
            parameter("facets", "[[\"project_type:${classes.modrinthType}\"]]")
            parameter("offset", page * SEARCH_PAGE_SIZE)
            parameter("limit", SEARCH_PAGE_SIZE)
        }.body<ModrinthSearchResult>()
    }
    // Re-ranking runs after decoding, so it only reorders the hits of this one page and never
    // pulls matches in from other pages.
    return result.processChineseSearchResults(query, classes)
}

suspend fun getProject(platform: Platform, projectId: String): PlatformProject = when (platform) {
    // The CurseForge reply wraps the project in a data field, which is unwrapped here; the
    // Modrinth reply is decoded as the project itself.
    Platform.CURSEFORGE -> GLOBAL_CLIENT.get(url(UrlManager.CURSEFORGE_API, "/v1/mods/$projectId")).body<CurseForgeProject>().data
    Platform.MODRINTH -> GLOBAL_CLIENT.get(url(UrlManager.MODRINTH_API, "/v2/project/$projectId")).body<ModrinthProject>()
}

/** 项目的全部版本；CurseForge 的文件列表分页读取 */
suspend fun getProjectVersions(platform: Platform, projectId: String): List<PlatformVersion> = when (platform) {
    // CurseForge files are read 50 at a time; each page yields its file list and that list's size,
    // and a null page counts as empty.
    Platform.CURSEFORGE -> getAllVersions<CurseForgeFiles?, CurseForgeFile>(
        pageSize = 50,
        checkNotEmpty = { it != null && it.data.isNotEmpty() },
        asyncVersions = { index, pageSize ->
            GLOBAL_CLIENT.get(url(UrlManager.CURSEFORGE_API, "/v1/mods/$projectId/files")) {
                parameter("index", index)
                parameter("pageSize", pageSize)
            }.body()
        },
        processVersions = { files -> (files?.data ?: emptyList()) to (files?.data?.size ?: 0) }
    )
    // Modrinth versions come from a single request with no paging parameters.
    Platform.MODRINTH -> GLOBAL_CLIENT.get(url(UrlManager.MODRINTH_API, "/v2/project/$projectId/version")).body<List<ModrinthVersion>>()
}
