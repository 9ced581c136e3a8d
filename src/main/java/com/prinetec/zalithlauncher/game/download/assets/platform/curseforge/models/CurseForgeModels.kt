package com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformSearchData
import kotlinx.serialization.Serializable

/** CurseForge 上的一个项目 */
@Serializable
data class CurseForgeData(
    val id: Int,
    val name: String,
    val slug: String,
    val summary: String = ""
) : PlatformSearchData

/** CurseForge 的分页信息 */
@Serializable
data class CurseForgePagination(
    val index: Int,
    val pageSize: Int,
    val resultCount: Int,
    val totalCount: Long
)
