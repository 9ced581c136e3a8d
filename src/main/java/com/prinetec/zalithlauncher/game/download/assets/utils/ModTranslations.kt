/*
 * Loads per-class CSV tables of slug to Chinese name from the app assets once and caches them.
 * Search ranking and result pages use them to look up a project's Chinese name by slug.
 */
package com.prinetec.zalithlauncher.game.download.assets.utils

import com.prinetec.zalithlauncher.context.GlobalContext
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap

/** 本地的项目中文译名表，按 slug 查找 */
class ModTranslations(private val mods: Map<String, Mod>) {
    /** 译名表中的一项 */
    data class Mod(val slug: String, val chineseName: String)

    fun getModBySlugId(slug: String): Mod? = mods[slug]
}

private val tables = ConcurrentHashMap<PlatformClasses, ModTranslations>()

/** 读取 assets/translations/<类别>.csv，每行为 slug,中文名；该类别没有译名表时为空表 */
fun getTranslations(classes: PlatformClasses): ModTranslations = tables.getOrPut(classes) {
    val lines = try {
        // The file name is the lower-cased enum name, so RESOURCE_PACK reads
        // translations/resource_pack.csv.
        GlobalContext.assets.open("translations/${classes.name.lowercase()}.csv").bufferedReader().readLines()
    } catch (_: FileNotFoundException) {
        emptyList()
    }
    // Each line splits at its first comma only, so names may contain commas; lines without a comma
    // are dropped, and a repeated slug keeps its last line.
    ModTranslations(
        lines.mapNotNull { line ->
            line.split(',', limit = 2).takeIf { it.size == 2 }?.let { (slug, name) -> slug.trim() to ModTranslations.Mod(slug.trim(), name.trim()) }
        }.toMap()
    )
}
