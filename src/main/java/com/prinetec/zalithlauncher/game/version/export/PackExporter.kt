/*
 * Exports a version's game folder as a modpack zip in one of four layouts. export first collects
 * the files under the chosen entries and, if asked, looks up Modrinth download URLs for mod jars.
 * It then writes the files not found remotely under a per-format prefix, and finally the format's
 * manifest files. Loader versions come from Version.getLoaders with the game version prefix
 * removed, and the three tables at the end map them to each format's loader ids.
 */
package com.prinetec.zalithlauncher.game.version.export

import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.mod.modrinthVersionOf
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.File
import java.io.OutputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** 整合包的格式 */
enum class PackType { MULTIMC, MODRINTH, CURSEFORGE, MCBBS }

/** 整合包的信息 */
data class PackInfo(val name: String, val version: String, val author: String, val summary: String)

/**
 * 把版本的游戏文件夹导出为整合包
 */
object PackExporter {
    /** 可选择导出的文件夹与文件（游戏文件夹中的相对路径） */
    val ENTRIES = listOf("mods", "config", "resourcepacks", "shaderpacks", "saves", "options.txt")

    /**
     * Reads the whole file into memory and writes each byte as two lowercase hex digits, giving a
     * 128-character string.
     */
    private fun sha512(file: File) = MessageDigest.getInstance("SHA-512").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    /** 在 Modrinth 上按 SHA-1 查找文件的下载地址，找不到时返回 null */
    private suspend fun remoteUrl(file: File): String? {
        // The file's SHA-1 picks this file out of the files listed for the matched Modrinth
        // version; if no hash matches, the result is null.
        val sha1 = GameInstaller.sha1Of(file)
        return modrinthVersionOf(file)?.get("files")?.jsonArray
            ?.map { it.jsonObject }?.firstOrNull { it["hashes"]?.jsonObject?.get("sha1")?.jsonPrimitive?.contentOrNull == sha1 }
            ?.get("url")?.jsonPrimitive?.contentOrNull
    }

    /**
     * 写出整合包。[fetchRemote] 时（Modrinth 格式）能在平台上找到的模组只记下载地址，不打包文件
     */
    suspend fun export(version: Version, type: PackType, info: PackInfo, entries: List<String>, fetchRemote: Boolean, output: OutputStream) {
        val gameDir = version.getGameDir()
        // Entries that do not exist are skipped, and folders expand to every file below them,
        // nested ones included.
        val files = entries.map { File(gameDir, it) }.filter { it.exists() }.flatMap { entry -> entry.walkTopDown().filter { it.isFile }.toList() }
        val game = version.getGameVersion()
        // 加载器版本写成导入时所用的形式（Forge 的 "1.20.1-47.2.0" 写为 "47.2.0"）
        val loaders = version.getLoaders().mapValues { it.value.removePrefix("$game-") }
        // Remote lookup runs only for the MODRINTH type, and only for files directly in mods, not
        // in its subfolders; lookups run one after another.
        val remote = if (fetchRemote && type == PackType.MODRINTH) {
            files.filter { it.parentFile == File(gameDir, "mods") }.mapNotNull { file -> remoteUrl(file)?.let { file to it } }.toMap()
        } else {
            emptyMap()
        }
        ZipOutputStream(output).use { zip ->
            fun text(name: String, content: String) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(content.toByteArray())
                zip.closeEntry()
            }
            val prefix = if (type == PackType.MULTIMC) ".minecraft/" else "overrides/"
            // Files found remotely are left out of the zip and listed in the index instead. The
            // rest go under ".minecraft/" for MULTIMC and "overrides/" for every other type, with
            // '/' separators.
            files.filter { it !in remote }.forEach { file ->
                zip.putNextEntry(ZipEntry(prefix + file.relativeTo(gameDir).invariantSeparatorsPath))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
            when (type) {
                // files lists only the remote mods, each with both hashes, its URL and its size;
                // dependencies name the game version and each loader that has a Modrinth id.
                PackType.MODRINTH -> text("modrinth.index.json", buildJsonObject {
                    put("formatVersion", 1); put("game", "minecraft"); put("versionId", info.version); put("name", info.name); put("summary", info.summary)
                    putJsonArray("files") {
                        remote.forEach { (file, url) ->
                            add(buildJsonObject {
                                put("path", file.relativeTo(gameDir).invariantSeparatorsPath)
                                putJsonObject("hashes") { put("sha1", GameInstaller.sha1Of(file)); put("sha512", sha512(file)) }
                                putJsonArray("downloads") { add(url) }
                                put("fileSize", file.length())
                            })
                        }
                    }
                    putJsonObject("dependencies") {
                        put("minecraft", game)
                        // Loaders without an entry in MODRINTH_IDS are left out.
                        loaders.forEach { (loader, v) -> MODRINTH_IDS[loader]?.let { put(it, v) } }
                    }
                }.toString())
                PackType.CURSEFORGE, PackType.MCBBS -> {
                    val manifest = buildJsonObject {
                        putJsonObject("minecraft") {
                            put("version", game)
                            putJsonArray("modLoaders") {
                                // Only the first loader found in CURSEFORGE_IDS is written, for
                                // example "forge-47.2.0", marked primary.
                                loaders.entries.firstOrNull { it.key in CURSEFORGE_IDS }?.let { (loader, v) ->
                                    add(buildJsonObject { put("id", "${CURSEFORGE_IDS.getValue(loader)}-$v"); put("primary", true) })
                                }
                            }
                        }
                        put("manifestType", "minecraftModpack"); put("manifestVersion", 1)
                        put("name", info.name); put("version", info.version); put("author", info.author)
                        // The files array stays empty because, for these types, every file is
                        // packed under overrides.
                        putJsonArray("files") {}
                        put("overrides", "overrides")
                    }
                    text("manifest.json", manifest.toString())
                    // MCBBS packs add a second manifest whose addons list the game and every
                    // loader by its lowercase enum name, without going through an id table.
                    if (type == PackType.MCBBS) text("mcbbs.packmeta", buildJsonObject {
                        put("manifestType", "minecraftModpack"); put("manifestVersion", 2)
                        put("name", info.name); put("version", info.version); put("author", info.author); put("description", info.summary)
                        putJsonArray("addons") {
                            add(buildJsonObject { put("id", "game"); put("version", game) })
                            loaders.forEach { (loader, v) -> add(buildJsonObject { put("id", loader.name.lowercase()); put("version", v) }) }
                        }
                    }.toString())
                }
                PackType.MULTIMC -> {
                    // instance.cfg holds key=value lines giving the instance type, name and notes.
                    text("instance.cfg", "InstanceType=OneSix\nname=${info.name}\nnotes=${info.summary}\n")
                    text("mmc-pack.json", buildJsonObject {
                        put("formatVersion", 1)
                        putJsonArray("components") {
                            add(buildJsonObject { put("uid", "net.minecraft"); put("version", game) })
                            // Loaders without a MULTIMC_UIDS entry are not listed as components.
                            loaders.forEach { (loader, v) -> MULTIMC_UIDS[loader]?.let { uid -> add(buildJsonObject { put("uid", uid); put("version", v) }) } }
                        }
                    }.toString())
                }
            }
        }
    }

    /**
     * These are the loader ids for each format; a loader missing from a table is not declared in
     * that format's manifest.
     */
    private val MODRINTH_IDS = mapOf(ModLoader.FABRIC to "fabric-loader", ModLoader.QUILT to "quilt-loader", ModLoader.FORGE to "forge", ModLoader.NEOFORGE to "neoforge")
    private val CURSEFORGE_IDS = mapOf(ModLoader.FORGE to "forge", ModLoader.NEOFORGE to "neoforge", ModLoader.FABRIC to "fabric", ModLoader.QUILT to "quilt")
    private val MULTIMC_UIDS = mapOf(
        ModLoader.FABRIC to "net.fabricmc.fabric-loader", ModLoader.QUILT to "org.quiltmc.quilt-loader",
        ModLoader.FORGE to "net.minecraftforge", ModLoader.NEOFORGE to "net.neoforged"
    )
}
