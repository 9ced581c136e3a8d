/*
 * Builds the set of files that valid versions still reference: libraries from each version JSON,
 * asset indexes, and the asset objects those indexes list. It then deletes every other file in the
 * three folders. Versions without their JSON are ignored, so their libraries count as unused.
 */
package com.prinetec.zalithlauncher.game.version.installed

import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

/**
 * 删除游戏目录中没有任何版本使用的依赖库、资源索引与资源文件，返回删除的文件数
 */
fun cleanupGameFiles(gameDir: File, versions: List<Version>): Int {
    fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.contentOrNull
    val jsons = versions.filter { it.isValid() }.map {
        GLOBAL_JSON.parseToJsonElement(File(it.versionPath, "${it.getVersionName()}.json").readText()).jsonObject
    }
    val libraries = jsons.flatMap { it["libraries"]?.jsonArray.orEmpty() }.mapNotNull { library ->
        val item = library.jsonObject
        item["downloads"]?.jsonObject?.get("artifact")?.jsonObject?.str("path") ?: item.str("name")?.let(GameInstaller::mavenPathOf)
    }.map { File(gameDir, "libraries/$it").canonicalFile }.toSet()
    val indexes = jsons.mapNotNull { it["assetIndex"]?.jsonObject?.str("id") }.map { File(gameDir, "assets/indexes/$it.json").canonicalFile }.toSet()
    val objects = indexes.filter { it.isFile }.flatMap { index ->
        GLOBAL_JSON.parseToJsonElement(index.readText()).jsonObject["objects"]?.jsonObject?.values.orEmpty()
            .map { it.jsonObject.str("hash")!! }
    }.map { File(gameDir, "assets/objects/${it.take(2)}/$it").canonicalFile }.toSet()

    // Only deleted files are counted, not the folders removed.
    var deleted = 0
    // A bottom-up walk visits a folder after its contents, so folders emptied by the deletions are
    // removed too; the root folder itself is kept.
    fun sweep(dir: File, keep: Set<File>) = dir.walkBottomUp().forEach { file ->
        if (file.isFile && file.canonicalFile !in keep && file.delete()) deleted++
        if (file.isDirectory && file != dir && file.list().isNullOrEmpty()) file.delete()
    }
    sweep(File(gameDir, "libraries"), libraries)
    sweep(File(gameDir, "assets/indexes"), indexes)
    sweep(File(gameDir, "assets/objects"), objects)
    return deleted
}
