/*
 * Extracts one world from a save archive into targetDir/<archive name without extension>. It finds
 * the shallowest level.dat entry and copies only file entries under that entry's folder, with the
 * folder prefix stripped. Entries that would resolve outside the world folder are rejected, and
 * the archive is deleted only after every entry is written.
 */
package com.prinetec.zalithlauncher.game.download.assets.install

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * 把存档压缩包中的世界（含 level.dat 的文件夹）解压到 [targetDir]/<压缩包名>，然后删除压缩包
 */
suspend fun unpackSaveZip(zip: File, targetDir: File) = withContext(Dispatchers.IO) {
    val worldDir = File(targetDir, zip.nameWithoutExtension)
    ZipFile(zip).use { archive ->
        val levelDat = archive.entries().asSequence()
            .filter { !it.isDirectory && it.name.substringAfterLast('/') == "level.dat" }
            .minByOrNull { it.name.count { c -> c == '/' } } ?: throw IOException("No level.dat in ${zip.name}")
        // For pack/World/level.dat the root is pack/World/, so pack/World/region/a.mca becomes
        // region/a.mca; a top-level level.dat gives an empty root and keeps every file.
        val root = levelDat.name.substringBeforeLast("level.dat")
        archive.entries().asSequence().filter { !it.isDirectory && it.name.startsWith(root) }.forEach { entry ->
            val target = File(worldDir, entry.name.removePrefix(root))
            if (!target.canonicalPath.startsWith(worldDir.canonicalPath + File.separator)) throw IOException("Bad entry ${entry.name}")
            target.parentFile?.mkdirs()
            archive.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
        }
    }
    zip.delete()
}
