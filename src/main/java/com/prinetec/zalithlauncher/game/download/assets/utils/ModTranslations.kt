package com.prinetec.zalithlauncher.game.download.assets.utils

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses

/** 本地的项目中文译名表 */
class ModTranslations {
    /** 译名表中的一项 */
    data class Mod(val slug: String, val chineseName: String)

    fun getModBySlugId(slug: String): Mod? {
        TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
    }
}

fun getTranslations(classes: PlatformClasses): ModTranslations {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}
