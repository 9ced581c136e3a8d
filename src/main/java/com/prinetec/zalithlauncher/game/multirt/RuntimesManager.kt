/*
 * Lists, imports and deletes Java runtimes kept as folders under DIR_MULTIRT, reading each
 * folder's release file for its version and architecture. A runtime is compatible only when
 * JAVA_VERSION is present and OS_ARCH equals deviceArch. An import unpacks a zip into a new folder
 * named after the file, then reads that folder back through getRuntimes.
 */
package com.prinetec.zalithlauncher.game.multirt

import android.content.Context
import android.net.Uri
import android.os.Build
import com.prinetec.zalithlauncher.context.getFileName
import com.prinetec.zalithlauncher.path.PathManager
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * 已安装的 Java 运行时
 * @param versionString release 文件中的 JAVA_VERSION，缺少时运行时已损坏
 * @param arch release 文件中的 OS_ARCH
 */
data class Runtime(
    val name: String,
    val isCompatible: Boolean,
    val versionString: String? = null,
    val arch: String? = null
)

/**
 * Java 运行时放在 [PathManager.DIR_MULTIRT] 下，每个一个文件夹（含 release 文件与 bin/java）
 */
object RuntimesManager {
    /** 设备的架构，写法同 release 文件的 OS_ARCH */
    val deviceArch: String
        get() = when (Build.SUPPORTED_ABIS.firstOrNull()) {
            "arm64-v8a" -> "aarch64"
            "armeabi-v7a" -> "arm"
            "x86" -> "i386"
            else -> "amd64"
        }

    fun getRuntimes(): List<Runtime> = PathManager.DIR_MULTIRT.listFiles { file -> file.isDirectory }.orEmpty()
        .sortedBy { it.name }
        .map { dir ->
            val release = File(dir, "release").takeIf { it.isFile }?.readLines().orEmpty().associate { line ->
                line.substringBefore('=') to line.substringAfter('=').trim('"')
            }
            val version = release["JAVA_VERSION"]
            val arch = release["OS_ARCH"]
            Runtime(dir.name, version != null && arch == deviceArch, version, arch)
        }

    /** 从用户选择的 zip 包导入运行时，文件名（去掉扩展名）为运行时的名称 */
    fun importRuntime(context: Context, uri: Uri): Runtime {
        val fileName = getFileName(context, uri) ?: throw IOException("Failed to get file name")
        val name = fileName.substringBeforeLast('.')
        val target = File(PathManager.DIR_MULTIRT, name)
        if (name.isBlank() || target.exists()) throw IOException("Invalid runtime name: $fileName")
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot open $uri")
        try {
            ZipInputStream(input).use { zip ->
                generateSequence { zip.nextEntry }.forEach { entry ->
                    val file = File(target, entry.name)
                    // Each entry must resolve inside the target folder, so a name such as "../x"
                    // that would land elsewhere stops the import.
                    if (!file.canonicalPath.startsWith(target.canonicalPath + File.separator)) throw IOException("Invalid entry: ${entry.name}")
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        file.parentFile!!.mkdirs()
                        file.outputStream().use { zip.copyTo(it) }
                    }
                }
            }
            // bin/java is marked executable so the launcher can start it.
            File(target, "bin/java").setExecutable(true)
        } catch (e: IOException) {
            // On any I/O failure the partly extracted folder is removed, so a retry with the same
            // name is not refused because the target exists.
            FileUtils.deleteQuietly(target)
            throw e
        }
        // An empty zip creates no folder, so first finds no match and throws
        // NoSuchElementException.
        return getRuntimes().first { it.name == name }
    }

    fun removeRuntime(name: String) {
        FileUtils.deleteDirectory(File(PathManager.DIR_MULTIRT, name))
    }
}
