/*
 * Holds the CurseForge JSON models and adapts them to the shared interfaces. CurseForgeData serves
 * as both a search hit and a project, and CurseForgeFile serves as a version. CurseForgeFiles and
 * CurseForgeProject are response wrappers that carry a data field, and fields absent from the JSON
 * take the declared defaults.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models

import com.prinetec.zalithlauncher.game.download.assets.platform.Platform
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformProject
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchData
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** CurseForge 上的一个项目 */
@Serializable
data class CurseForgeData(
    val id: Int,
    val name: String,
    val slug: String,
    override val summary: String = "",
    val classId: Int? = null,
    val downloadCount: Long = 0
) : PlatformSearchData, PlatformProject {
    override val platform get() = Platform.CURSEFORGE
    /**
     * Numeric ids are exposed as strings, so id 123 becomes "123".
     */
    override val projectId get() = id.toString()
    override val title get() = name
    override val downloads get() = downloadCount
    /**
     * An absent or unrecognised classId falls back to defaultClasses.
     */
    override fun platformClasses(defaultClasses: PlatformClasses) = PlatformClasses.fromCurseForge(classId) ?: defaultClasses
}

/** CurseForge 的分页信息 */
@Serializable
data class CurseForgePagination(
    val index: Int,
    val pageSize: Int,
    val resultCount: Int,
    val totalCount: Long
)

/** CurseForge 上项目的一个文件 */
@Serializable
data class CurseForgeFile(
    val id: Int,
    override val displayName: String,
    override val fileName: String,
    @SerialName("downloadUrl") val fileUrl: String? = null,
    override val gameVersions: List<String> = emptyList(),
    val hashes: List<Hash> = emptyList(),
    val dependencies: List<Dependency> = emptyList()
) : PlatformVersion {
    @Serializable
    data class Hash(val value: String, val algo: Int)

    /** relationType 3 为必需 */
    @Serializable
    data class Dependency(val modId: Int, val relationType: Int)

    /**
     * A file with no download URL yields an empty string rather than null.
     */
    override val downloadUrl get() = fileUrl.orEmpty()
    /**
     * Takes the first hash whose algo is 1 as the SHA-1, or null when no hash has it.
     */
    override val sha1 get() = hashes.firstOrNull { it.algo == 1 }?.value
    /**
     * Keeps only relationType 3 entries and turns each modId into a CurseForge dependency with a
     * string id.
     */
    override val requiredDependencies
        get() = dependencies.filter { it.relationType == 3 }.map { PlatformVersion.PlatformDependency(Platform.CURSEFORGE, it.modId.toString()) }
}

@Serializable
data class CurseForgeFiles(val data: List<CurseForgeFile>, val pagination: CurseForgePagination)

@Serializable
data class CurseForgeProject(val data: CurseForgeData)
