/*
 * Builds an ordered list of install steps from a GameDownloadInfo, then runs them one by one while
 * publishing per-step progress through tasksFlow. The vanilla step writes the version JSON and
 * downloads the client, libraries and assets. Installer-based loaders run in a separate Java
 * process, and the version they create is merged into that JSON; Fabric-like loaders merge their
 * profile directly, and API mods go into the version's mods folder. Later steps read the JSON that
 * earlier steps wrote, and a failure restores or removes the version folder.
 */
package com.prinetec.zalithlauncher.game.download.game

import android.content.Context
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.FabricLikeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.modlike.ModVersion
import com.prinetec.zalithlauncher.game.download.assets.downloadBytes
import com.prinetec.zalithlauncher.game.download.game.optifine.CantFetchingOptiFineUrlException
import com.prinetec.zalithlauncher.game.download.jvm_server.runJarInJvm
import com.prinetec.zalithlauncher.game.version.download.DownloadFailedException
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.path.UrlManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.security.MessageDigest

/**
 * 安装游戏及所选的加载器：下载原版文件，合并 Fabric 类加载器的配置，
 * 在 Java 进程中运行 Forge 类、OptiFine 与 Cleanroom 的安装器
 */
class GameInstaller(private val context: Context, private val info: GameDownloadInfo) {
    /** 一项带标题与进度的任务；进度小于 0 表示尚未开始 */
    data class TitledTask(val title: String, val progress: Float)

    /**
     * Order matters: vanilla comes first because every later step reads or merges into the version
     * JSON it writes, and optional steps are added only for the non-null selections.
     */
    private val steps: List<Pair<String, suspend () -> Unit>> = buildList {
        add(context.getString(R.string.download_game_install_vanilla, info.gameVersion) to ::installVanilla)
        info.optifine?.let { add(installTitle("OptiFine " + it.displayName) to { runInstaller(it.downloadUrl, optifine = true) }) }
        info.forge?.let { add(installTitle("Forge " + it.versionName) to { runInstaller(it.installerUrl) }) }
        info.neoforge?.let { add(installTitle("NeoForge " + it.versionName) to { runInstaller(it.installerUrl) }) }
        info.cleanroom?.let { add(installTitle("Cleanroom " + it.version) to { runInstaller(it.installerUrl) }) }
        listOfNotNull(info.fabric?.let { "Fabric" to it }, info.legacyFabric?.let { "Legacy Fabric" to it }, info.quilt?.let { "Quilt" to it }).forEach { (name, loader) ->
            add(installTitle("$name ${loader.version}") to { mergeProfile(loader) })
        }
        listOfNotNull(info.fabricAPI, info.legacyFabricAPI, info.quiltAPI).forEach { mod ->
            add(installTitle(mod.displayName) to { installMod(mod) })
        }
    }

    /**
     * There is one task per step, each starting at -1 so that it shows as not started.
     */
    private val _tasksFlow = MutableStateFlow(steps.map { TitledTask(it.first, -1f) })
    val tasksFlow: StateFlow<List<TitledTask>> = _tasksFlow

    /**
     * Index of the running step; install sets it before each step and setProgress reads it, so
     * progress always lands on that step's entry.
     */
    private var currentStep = 0

    private fun installTitle(name: String) = context.getString(R.string.download_game_install_base_install, name)

    private fun setProgress(progress: Float) {
        _tasksFlow.update { tasks -> tasks.mapIndexed { index, task -> if (index == currentStep) task.copy(progress = progress) else task } }
    }

    private val gameDir get() = VersionsManager.versionsHome.parentFile!!
    private val versionDir get() = File(VersionsManager.versionsHome, info.customVersionName)
    private val versionJsonFile get() = File(versionDir, "${info.customVersionName}.json")

    /**
     * 依次执行各项任务；失败或取消时删除本次安装新建的版本文件夹，
     * 已有的版本（更新加载器时）则恢复它原来的 json 与 jar
     */
    suspend fun install() {
        val existed = versionDir.exists()
        // The existing json and jar are read into memory before any step runs, because later steps
        // overwrite them in place.
        val backup = listOf(versionJsonFile, File(versionDir, "${info.customVersionName}.jar")).filter { it.isFile }.associateWith { it.readBytes() }
        try {
            steps.forEachIndexed { index, (_, step) ->
                currentStep = index
                setProgress(0f)
                step()
                setProgress(1f)
            }
        } catch (th: Throwable) {
            // An existing version gets its saved json and jar written back, while a fresh one is
            // removed entirely; the throwable is then rethrown, and this includes cancellation.
            if (existed) backup.forEach { (file, bytes) -> file.writeBytes(bytes) } else versionDir.deleteRecursively()
            throw th
        }
    }

    private suspend fun download(url: String, target: File, sha1: String? = null) {
        // A download is skipped only when the file exists and a known SHA-1 matches, so entries
        // without a sha1 are always fetched again.
        if (target.isFile && sha1 != null && sha1Of(target) == sha1) return
        val bytes = downloadBytes(url, sha1)
        target.parentFile?.mkdirs()
        target.writeBytes(bytes)
    }

    private suspend fun getJson(url: String): JsonObject =
        GLOBAL_JSON.parseToJsonElement(downloadBytes(url).decodeToString()).jsonObject

    private fun JsonObject.obj(key: String) = get(key)?.jsonObject
    private fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.contentOrNull

    private fun writeVersionJson(json: JsonObject) {
        versionDir.mkdirs()
        versionJsonFile.writeText(json.toString())
    }

    private fun readVersionJson() = GLOBAL_JSON.parseToJsonElement(versionJsonFile.readText()).jsonObject

    /** 原版：版本 JSON、客户端、依赖库、资源索引与资源文件 */
    private suspend fun installVanilla() {
        // first throws NoSuchElementException when the manifest lacks the requested game version.
        val entry = fetchVersionManifest().versions.first { it.id == info.gameVersion }
        val json = getJson(entry.url)
        // 记下游戏版本，版本改名后仍可知道它（更新加载器、导出整合包时使用）
        writeVersionJson(JsonObject(json + ("id" to JsonPrimitive(info.customVersionName)) + ("clientVersion" to JsonPrimitive(info.gameVersion))))

        // downloadedFiles maps the client jar to <versionDir>/<name>.jar and each library's
        // downloads.artifact to libraries/<path> under gameDir, skipping libraries without an
        // artifact. Each entry then becomes a (url, target, sha1) triple, and a missing url makes
        // !! throw.
        val files = downloadedFiles(json, versionDir, info.customVersionName, gameDir)
            .mapTo(mutableListOf()) { (target, it) -> Triple(it.str("url")!!, target, it.str("sha1")) }
        json.obj("assetIndex")?.let { assetIndex ->
            val indexFile = File(gameDir, "assets/indexes/${assetIndex.str("id")}.json")
            download(assetIndex.str("url")!!, indexFile, assetIndex.str("sha1"))
            // The asset index is downloaded first and then read from disk, because its objects
            // section lists every asset file to fetch.
            GLOBAL_JSON.parseToJsonElement(indexFile.readText()).jsonObject.obj("objects")?.values?.forEach { asset ->
                val hash = asset.jsonObject.str("hash")!!
                // Assets are stored under the first two characters of their hash, so hash ab12…
                // goes to ab/ab12… in both the URL and the local path, and the hash is also passed
                // as the expected SHA-1.
                val path = "${hash.take(2)}/$hash"
                files += Triple(UrlManager.url(UrlManager.RESOURCES, "/$path"), File(gameDir, "assets/objects/$path"), hash)
            }
        }
        files.forEachIndexed { index, (url, target, sha1) ->
            download(url, target, sha1)
            setProgress((index + 1f) / files.size)
        }
    }

    /** Fabric 类加载器：下载其配置中的依赖库，并把配置合并进版本 JSON */
    private suspend fun mergeProfile(loader: FabricLikeVersion) {
        val profile = getJson(loader.profileUrl)
        val libraries = profile["libraries"]?.jsonArray.orEmpty()
        libraries.forEachIndexed { index, library ->
            val name = library.jsonObject.str("name")!!
            // Libraries without a repository url are skipped but still counted in the progress
            // denominator.
            val repository = library.jsonObject.str("url") ?: return@forEachIndexed
            download(repository.trimEnd('/') + "/" + mavenPathOf(name), File(gameDir, "libraries/" + mavenPathOf(name)))
            // The +1 leaves room for the merge: with 4 libraries the last library reports 0.8, and
            // install sets 1.0 after the merge.
            setProgress((index + 1f) / (libraries.size + 1))
        }
        // The profile is merged into the JSON that earlier steps wrote, so it lands on top of
        // vanilla and of any installer output.
        writeVersionJson(mergeVersionJson(readVersionJson(), profile))
    }

    /** Fabric API 一类模组放进该版本的 mods 文件夹 */
    private suspend fun installMod(mod: ModVersion) {
        // No checksum is passed, so the mod file is downloaded even when it already exists.
        download(mod.fileUrl, File(versionDir, "mods/${mod.fileName}"))
    }

    /**
     * 在 Java 进程中运行安装器，安装器在游戏目录的 versions 中写入一个版本；
     * 把该版本合并进要安装的版本，再删除它
     */
    private suspend fun runInstaller(url: String, optifine: Boolean = false) {
        val installer = File(PathManager.DIR_CACHE, "installer-${System.nanoTime()}.jar")
        // Takes a snapshot of the version folder names before the installer runs; created() then
        // reports any folder that appears afterwards.
        val before = VersionsManager.versionsHome.list().orEmpty().toSet()
        fun created() = VersionsManager.versionsHome.listFiles().orEmpty().filter { it.name !in before }
        try {
            try {
                download(url, installer)
            } catch (e: DownloadFailedException) {
                // A failed OptiFine download is reported as CantFetchingOptiFineUrlException,
                // while other installers rethrow the original error.
                if (optifine) throw CantFetchingOptiFineUrlException() else throw e
            }
            setProgress(0.5f)
            // The installer gets --installClient and the game directory; runJarInJvm throws
            // JvmCrashException on a non-zero exit.
            runJarInJvm(installer, listOf("--installClient", gameDir.absolutePath))
            // Each new folder that holds a json named after the folder is merged into the target
            // version JSON in turn.
            created().forEach { dir ->
                File(dir, "${dir.name}.json").takeIf { it.isFile }?.let { json ->
                    writeVersionJson(mergeVersionJson(readVersionJson(), GLOBAL_JSON.parseToJsonElement(json.readText()).jsonObject))
                }
            }
        } catch (e: CancellationException) {
            // The log sits beside the installer under the name runJarInJvm writes,
            // installer-<time>.log; it is removed only on cancellation and is kept after other
            // failures.
            File(installer.parentFile, installer.nameWithoutExtension + ".log").delete()
            throw e
        } finally {
            // 安装器自己写入的版本合并后（或取消、失败时）删除
            created().forEach { it.deleteRecursively() }
            installer.delete()
        }
    }

    companion object {
        /** 把加载器的版本 JSON 合并进原版：主类取加载器的，依赖库与启动参数追加在后 */
        fun mergeVersionJson(base: JsonObject, addon: JsonObject): JsonObject = buildJsonObject {
            // Starts from every base key, overrides mainClass when the addon has one, and
            // concatenates libraries and the game and jvm arguments with base first; other addon
            // keys are ignored. For base game arguments [a] and addon game arguments [b], with no
            // jvm arguments on either side, arguments ends up holding only game [a, b].
            base.forEach { (key, value) -> put(key, value) }
            addon.str("mainClass")?.let { put("mainClass", it) }
            put("libraries", JsonArray(base["libraries"]?.jsonArray.orEmpty() + addon["libraries"]?.jsonArray.orEmpty()))
            val arguments = listOf("game", "jvm").associateWith { side ->
                listOf(base, addon).flatMap { it["arguments"]?.jsonObject?.get(side)?.jsonArray.orEmpty() }
            }.filterValues { it.isNotEmpty() }
            if (arguments.isNotEmpty()) put("arguments", JsonObject(arguments.mapValues { JsonArray(it.value) }))
        }

        private fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.contentOrNull

        /** 版本 JSON 中带下载信息（url、sha1、size）的客户端 jar 与依赖库：本地文件与其下载信息 */
        fun downloadedFiles(json: JsonObject, versionDir: File, name: String, gameDir: File): List<Pair<File, JsonObject>> =
            listOfNotNull(json["downloads"]?.jsonObject?.get("client")?.jsonObject?.let { File(versionDir, "$name.jar") to it }) +
                json["libraries"]?.jsonArray.orEmpty().mapNotNull { library ->
                    library.jsonObject["downloads"]?.jsonObject?.get("artifact")?.jsonObject?.let { File(gameDir, "libraries/" + it.str("path")) to it }
                }

        /** Maven 坐标 group:artifact:version[:classifier] 对应的文件路径 */
        fun mavenPathOf(name: String): String {
            // For com.example:lib:1.0:natives this gives com/example/lib/1.0/lib-1.0-natives.jar;
            // fewer than three parts make the destructuring throw, and parts after the fourth are
            // ignored.
            val parts = name.split(':')
            val (group, artifact, version) = parts
            val classifier = parts.getOrNull(3)?.let { "-$it" }.orEmpty()
            return "${group.replace('.', '/')}/$artifact/$version/$artifact-$version$classifier.jar"
        }

        /**
         * Produces lowercase hex with two characters per byte, 40 characters in all for SHA-1.
         */
        fun sha1Of(bytes: ByteArray): String = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }
        fun sha1Of(file: File): String = sha1Of(file.readBytes())
    }
}
