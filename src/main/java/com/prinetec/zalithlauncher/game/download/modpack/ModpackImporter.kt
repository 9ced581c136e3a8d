/*
 * Imports a CurseForge or Modrinth modpack. The pack is downloaded to the cache, its manifest is
 * read into one PackManifest, a free version name is chosen, and GameInstaller installs the game
 * and loader. Mod files are then downloaded and override files copied into the version's game
 * directory, with every written path checked against that directory. A failure removes the new
 * version folder, and the cached pack is deleted in all cases.
 */
package com.prinetec.zalithlauncher.game.download.modpack

import android.content.Context
import com.prinetec.zalithlauncher.coroutine.Task
import com.prinetec.zalithlauncher.game.addons.modloader.fetchFabricVersions
import com.prinetec.zalithlauncher.game.addons.modloader.fetchForgeVersions
import com.prinetec.zalithlauncher.game.addons.modloader.fetchNeoForgeVersions
import com.prinetec.zalithlauncher.game.addons.modloader.fetchQuiltVersions
import com.prinetec.zalithlauncher.game.download.assets.downloadBytes
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion
import com.prinetec.zalithlauncher.game.download.assets.platform.curseforge.models.CurseForgeFile
import com.prinetec.zalithlauncher.game.download.game.GameDownloadInfo
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.path.UrlManager
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/** 整合包中的清单：游戏版本、加载器、要下载的文件（目标路径与地址）与覆盖文件夹 */
private class PackManifest(
    val name: String,
    val gameVersion: String,
    val loader: Pair<String, String>?,
    val files: List<suspend () -> Pair<String, String>>,
    val overrides: String
)

@Serializable
private data class ModrinthIndex(val name: String, val dependencies: Map<String, String>, val files: List<File>) {
    @Serializable
    data class File(val path: String, val downloads: List<String>)
}

@Serializable
private data class CurseForgeManifest(val name: String, val minecraft: Minecraft, val files: List<PackFile>, val overrides: String = "overrides") {
    @Serializable
    data class Minecraft(val version: String, val modLoaders: List<ModLoader> = emptyList())

    @Serializable
    data class ModLoader(val id: String, val primary: Boolean = false)

    @Serializable
    data class PackFile(val projectID: Int, val fileID: Int)
}

@Serializable
private data class CurseForgeFileReply(val data: CurseForgeFile)

/**
 * Tries modrinth.index.json first and manifest.json second, so an archive holding both is read as
 * a Modrinth pack; an archive with neither throws IOException.
 */
private fun readManifest(zip: ZipFile): PackManifest {
    fun text(name: String) = zip.getEntry(name)?.let { entry -> zip.getInputStream(entry).use { it.readBytes().decodeToString() } }
    text("modrinth.index.json")?.let { json ->
        val index = GLOBAL_JSON.decodeFromString<ModrinthIndex>(json)
        // Loader keys are checked in this order and only the first one present is used, mapped to
        // the names that withLoader expects.
        val loader = listOf("fabric-loader" to "fabric", "quilt-loader" to "quilt", "forge" to "forge", "neoforge" to "neoforge")
            .firstNotNullOfOrNull { (key, name) -> index.dependencies[key]?.let { name to it } }
        // A missing minecraft dependency makes getValue throw; each file lambda yields its path
        // and its first download url, and an empty url list throws when the lambda runs.
        return PackManifest(index.name, index.dependencies.getValue("minecraft"), loader, index.files.map { file -> { file.path to file.downloads.first() } }, "overrides")
    }
    text("manifest.json")?.let { json ->
        val manifest = GLOBAL_JSON.decodeFromString<CurseForgeManifest>(json)
        val loaderId = (manifest.minecraft.modLoaders.firstOrNull { it.primary } ?: manifest.minecraft.modLoaders.firstOrNull())?.id
        // An id like forge-1.2.3 splits into (forge, 1.2.3); an id with no dash yields the whole
        // id on both sides.
        val loader = loaderId?.let { it.substringBefore('-') to it.substringAfter('-') }
        // Each file lambda defers one API request for the file's name and url until it is invoked,
        // and places the file under mods/.
        val files = manifest.files.map { file ->
            suspend {
                val reply = GLOBAL_CLIENT.get(UrlManager.url(UrlManager.CURSEFORGE_API, "/v1/mods/${file.projectID}/files/${file.fileID}")).body<CurseForgeFileReply>()
                "mods/${reply.data.fileName}" to reply.data.downloadUrl
            }
        }
        return PackManifest(manifest.name, manifest.minecraft.version, loader, files, manifest.overrides)
    }
    throw IOException("Unsupported modpack format")
}

/** 清单中的加载器对应的可安装版本 */
private suspend fun GameDownloadInfo.withLoader(loader: Pair<String, String>?): GameDownloadInfo {
    val (name, version) = loader ?: return this
    fun missing(): Nothing = throw IOException("$name $version is not available for $gameVersion")
    // Forge matches either the full version name or one ending in -<version>, so 1.2.3 finds
    // a-1.2.3; the other loaders need an exact match, and an unknown loader name throws.
    return when (name) {
        "fabric" -> copy(fabric = fetchFabricVersions(gameVersion).firstOrNull { it.version == version } ?: missing())
        "quilt" -> copy(quilt = fetchQuiltVersions(gameVersion).firstOrNull { it.version == version } ?: missing())
        "forge" -> copy(forge = fetchForgeVersions(gameVersion).firstOrNull { it.versionName == version || it.versionName.endsWith("-$version") } ?: missing())
        "neoforge" -> copy(neoforge = fetchNeoForgeVersions(gameVersion).firstOrNull { it.versionName == version } ?: missing())
        else -> missing()
    }
}

/**
 * Compares canonical paths, so .. segments and the directory itself both fail; it returns the same
 * file for chaining.
 */
private fun File.requireInside(dir: File) = apply {
    if (!canonicalPath.startsWith(dir.canonicalPath + File.separator)) throw IOException("Bad path $path")
}

/**
 * 导入整合包：读取其 CurseForge 或 Modrinth 清单，安装游戏与加载器，下载模组文件，复制覆盖文件。
 * 返回新版本的名称
 */
suspend fun importModpack(context: Context, version: PlatformVersion, task: Task): String {
    val pack = File(PathManager.DIR_CACHE, "modpack-${System.nanoTime()}.zip")
    pack.parentFile?.mkdirs()
    pack.writeBytes(downloadBytes(version.downloadUrl, version.sha1))
    try {
        ZipFile(pack).use { zip ->
            val manifest = readManifest(zip)
            // 重名时依次命名为 <名称>-1、<名称>-2……
            val name = (sequenceOf(manifest.name) + generateSequence(1) { it + 1 }.map { "${manifest.name}-$it" })
                .first { !File(VersionsManager.versionsHome, it).exists() }
            val versionDir = File(VersionsManager.versionsHome, name)
            try {
                // GameInstaller runs first so that the version folder and JSON exist before mod
                // files are written into its game directory.
                GameInstaller(context, GameDownloadInfo(manifest.gameVersion, name).withLoader(manifest.loader)).install()
                val gameDir = Version(versionDir).getGameDir()
                manifest.files.forEachIndexed { index, file ->
                    val (path, url) = file()
                    // file() performs the CurseForge lookup for that entry, or just returns the
                    // Modrinth path and url.
                    File(gameDir, path).requireInside(gameDir).apply { parentFile?.mkdirs() }.writeBytes(downloadBytes(url))
                    // The +1 leaves the last share for the overrides, so with 9 files the last one
                    // reports 0.9.
                    task.progress = (index + 1f) / (manifest.files.size + 1)
                }
                // Normalises the prefix to a single trailing slash, so both overrides and
                // overrides/ become overrides/.
                val prefix = manifest.overrides.trimEnd('/') + "/"
                zip.entries().asSequence().filter { !it.isDirectory && it.name.startsWith(prefix) }.forEach { entry ->
                    val target = File(gameDir, entry.name.removePrefix(prefix)).requireInside(gameDir)
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            } catch (th: Throwable) {
                // The name was free when it was chosen, so any failure, cancellation included,
                // removes this import's version folder before the error is rethrown; the version
                // list is refreshed either way.
                versionDir.deleteRecursively()
                throw th
            } finally {
                VersionsManager.refresh()
            }
            // Returning from inside use still closes the archive, and the outer finally still
            // deletes the cached pack.
            return name
        }
    } finally {
        pack.delete()
    }
}
