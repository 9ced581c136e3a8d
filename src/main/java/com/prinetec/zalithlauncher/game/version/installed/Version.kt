/*
 * Wraps one version folder and derives its facts from files inside it. Validity and pinning come
 * from whether certain files exist, while the game version and mod loaders come from the version
 * JSON. Two instances are equal when their folder paths are equal, so they work as set or map
 * keys.
 */
package com.prinetec.zalithlauncher.game.version.installed

import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import com.prinetec.zalithlauncher.setting.AllSettings
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

/**
 * 已安装的游戏版本，对应 versions/ 下的一个文件夹
 */
class Version(val versionPath: File) {
    fun getVersionName(): String = versionPath.name

    /** 版本文件夹中存在同名 json 才是有效版本 */
    fun isValid(): Boolean = File(versionPath, "${versionPath.name}.json").isFile

    /** 置顶的版本排在列表前面 */
    val isPinned: Boolean get() = File(versionPath, PIN_FILE).exists()

    /** 游戏运行的文件夹（模组、存档、资源包所在）：版本隔离时为版本文件夹 */
    fun getGameDir(): File = if (AllSettings.versionIsolation.state) versionPath else versionPath.parentFile!!.parentFile!!

    /** 游戏版本：安装时记下的版本、加载器继承的版本，或版本名 */
    fun getGameVersion(): String {
        // Unreadable or malformed JSON gives null, so the folder name is used; clientVersion is
        // preferred over inheritsFrom.
        val json = runCatching { GLOBAL_JSON.parseToJsonElement(File(versionPath, "${getVersionName()}.json").readText()).jsonObject }.getOrNull()
        return listOf("clientVersion", "inheritsFrom").firstNotNullOfOrNull { json?.get(it)?.jsonPrimitive?.contentOrNull } ?: getVersionName()
    }

    /** 版本 json 的库中记录的模组加载器及其版本 */
    fun getLoaders(): Map<ModLoader, String> {
        val json = File(versionPath, "${getVersionName()}.json").takeIf { it.isFile } ?: return emptyMap()
        val names = runCatching { GLOBAL_JSON.parseToJsonElement(json.readText()).jsonObject["libraries"]?.jsonArray.orEmpty() }.getOrDefault(emptyList())
            .mapNotNull { (it as? JsonObject)?.get("name")?.jsonPrimitive?.contentOrNull?.split(':') }
        // For each known group:artifact, the first library with at least three parts supplies the
        // loader version, giving for example FABRIC to "0.15.0".
        return LOADER_LIBRARIES.mapNotNull { (prefix, loader) ->
            names.firstOrNull { it.size >= 3 && "${it[0]}:${it[1]}" == prefix }?.let { loader to it[2] }
        }.toMap()
    }

    override fun equals(other: Any?): Boolean = other is Version && other.versionPath == versionPath
    override fun hashCode(): Int = versionPath.hashCode()

    companion object {
        const val PIN_FILE = ".pinned"

        // The order here is the order of getLoaders' result.
        private val LOADER_LIBRARIES = listOf(
            "net.fabricmc:fabric-loader" to ModLoader.FABRIC, "org.quiltmc:quilt-loader" to ModLoader.QUILT,
            "net.minecraftforge:forge" to ModLoader.FORGE, "net.neoforged:neoforge" to ModLoader.NEOFORGE,
            "optifine:OptiFine" to ModLoader.OPTIFINE, "com.cleanroommc:cleanroom" to ModLoader.CLEANROOM
        )
    }
}
