/*
 * Holds the Modrinth JSON models for search hits, the search page, a project and a version, with
 * snake_case fields mapped through SerialName. Each model is adapted to the shared platform
 * interfaces. The search page turns its offset-based paging into an AssetsPage with local Chinese
 * names attached. A version exposes its primary file, or else its first file, as the download.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform.modrinth

import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformProject
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchData
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchResult
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.searchRankWithChineseBias
import com.prinetec.zalithlauncher.game.download.assets.utils.getTranslations
import com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements.AssetsPage
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Modrinth 搜索结果中的一个项目 */
@Serializable
data class ModrinthHit(
    @SerialName("project_id") override val projectId: String,
    val slug: String,
    override val title: String,
    @SerialName("description") override val summary: String = "",
    override val downloads: Long = 0
) : PlatformSearchData {
    override val platform get() = Platform.MODRINTH
}

@Serializable
class ModrinthSearchResult(
    val hits: List<ModrinthHit>,
    val offset: Int,
    val limit: Int,
    @SerialName("total_hits") val totalHits: Int
) : PlatformSearchResult {
    /**
     * With offset 40, limit 20, 45 total hits and 5 hits on the page, this gives page 3 and 3
     * pages in all, and the last-page flag is true because 40 + 5 >= 45.
     */
    override fun getAssetsPage(classes: PlatformClasses): AssetsPage {
        val translations = getTranslations(classes)
        // A zero limit is raised to 1 so that the page number and the page count never divide by
        // zero.
        val pageSize = limit.coerceAtLeast(1)
        return AssetsPage(
            offset / pageSize + 1,
            offset,
            (totalHits + pageSize - 1) / pageSize,
            offset + hits.size >= totalHits,
            hits.map { it to translations.getModBySlugId(it.slug) }
        )
    }

    /**
     * Builds a new result with the hits re-ranked by slug and the paging fields unchanged, leaving
     * this result as it was.
     */
    override fun processChineseSearchResults(searchFilter: String, classes: PlatformClasses): PlatformSearchResult =
        ModrinthSearchResult(searchRankWithChineseBias(hits, searchFilter, classes) { it.slug }, offset, limit, totalHits)
}

/** Modrinth 上的项目 */
@Serializable
data class ModrinthProject(
    @SerialName("id") override val projectId: String,
    @SerialName("project_type") val projectType: String,
    override val title: String,
    @SerialName("description") override val summary: String = ""
) : PlatformProject {
    override val platform get() = Platform.MODRINTH
    override fun platformClasses(defaultClasses: PlatformClasses) = PlatformClasses.fromModrinth(projectType) ?: defaultClasses
}

/** Modrinth 上项目的一个版本 */
@Serializable
data class ModrinthVersion(
    val name: String,
    @SerialName("version_number") val versionNumber: String,
    @SerialName("game_versions") override val gameVersions: List<String> = emptyList(),
    val files: List<File>,
    val dependencies: List<Dependency> = emptyList()
) : PlatformVersion {
    @Serializable
    data class File(val url: String, val filename: String, val primary: Boolean = false, val hashes: Map<String, String> = emptyMap())

    @Serializable
    data class Dependency(@SerialName("project_id") val projectId: String? = null, @SerialName("dependency_type") val type: String)

    /**
     * Prefers the file marked primary, else the first file; a version with no files makes first()
     * throw NoSuchElementException.
     */
    private val file get() = files.firstOrNull { it.primary } ?: files.first()
    override val displayName get() = name
    override val fileName get() = file.filename
    override val downloadUrl get() = file.url
    /**
     * Reads the sha1 key from the chosen file's hash map, and is null when that key is absent.
     */
    override val sha1 get() = file.hashes["sha1"]
    /**
     * Only required dependencies that carry a project id are kept, which is why the later !!
     * cannot fail.
     */
    override val requiredDependencies
        get() = dependencies.filter { it.type == "required" && it.projectId != null }
            .map { PlatformVersion.PlatformDependency(Platform.MODRINTH, it.projectId!!) }
}
