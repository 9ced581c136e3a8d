/*
 * Wraps a mod file in which enabling and disabling are renames that strip or add the disabled
 * suffix, and pairs it with project details looked up on Modrinth. A lookup goes from the file
 * hash to the version_file endpoint, then to the project endpoint, and getModrinthJson turns any
 * non-success response into null. Lookup progress lives in Compose state. Because a LocalMod's
 * file is fixed, a rename needs a new instance, and movedTo carries the loaded details over to it.
 */
package com.prinetec.zalithlauncher.game.version.mod

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import com.prinetec.zalithlauncher.path.UrlManager
import com.prinetec.zalithlauncher.utils.network.safeBodyAsText
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

/** mods/ 中的一个模组文件；以 .disabled 后缀表示禁用 */
class LocalMod(val file: File) {
    val isEnabled: Boolean get() = !file.name.endsWith(DISABLED)

    /** 显示的文件名，不含 .disabled */
    val name: String get() = file.name.removeSuffix(DISABLED)

    /**
     * For example, a.jar.disabled enables to a.jar; for a file that is already enabled the target
     * equals the file, so rename does nothing.
     */
    suspend fun enable() = rename(File(file.parentFile, name))

    suspend fun disable() = rename(File(file.parentFile, name + DISABLED))

    private suspend fun rename(target: File) = withContext(Dispatchers.IO) {
        if (target != file && !file.renameTo(target)) throw java.io.IOException("Cannot rename ${file.name}")
    }

    companion object {
        const val DISABLED = ".disabled"
    }
}

/** 本地模组及其在平台上的信息（按文件的 SHA-1 在 Modrinth 上查找） */
class RemoteMod(val localMod: LocalMod) {
    /** 平台上的项目信息，null 为尚未读取或未找到 */
    data class Info(val title: String, val description: String, val version: String)

    var info by mutableStateOf<Info?>(null)
        private set
    var isLoading by mutableStateOf(false)
        private set

    /** 已经查找过（无论是否找到） */
    var isLoaded by mutableStateOf(false)
        private set

    /** 显示文件自己的信息，而不是查找到的信息 */
    var showFileInfo by mutableStateOf(false)

    /** 文件改名（启用或禁用）后的同一个模组，保留查找到的信息 */
    fun movedTo(file: File) = RemoteMod(LocalMod(file)).also {
        it.info = info
        it.isLoaded = isLoaded
        it.showFileInfo = showFileInfo
    }

    /** 读取平台信息；[force] 为 false 时已读取过则跳过 */
    suspend fun load(force: Boolean = false) {
        // Returns early while a load is running, and after a finished lookup unless forced. A
        // lookup that threw leaves isLoaded false, so the next call tries again.
        if (isLoading || (isLoaded && !force)) return
        isLoading = true
        try {
            // A miss at either step makes info null, so a forced reload that finds nothing clears
            // earlier details.
            info = withContext(Dispatchers.IO) {
                val version = modrinthVersionOf(localMod.file) ?: return@withContext null
                val project = getModrinthJson("/v2/project/${version["project_id"]!!.jsonPrimitive.content}") ?: return@withContext null
                fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.contentOrNull.orEmpty()
                Info(project.str("title"), project.str("description"), version.str("version_number"))
            }
            isLoaded = true
        } finally {
            isLoading = false
        }
    }

}

private suspend fun getModrinthJson(path: String): JsonObject? {
    val response = GLOBAL_CLIENT.get(UrlManager.url(UrlManager.MODRINTH_API, path))
    return if (response.status.isSuccess()) GLOBAL_JSON.parseToJsonElement(response.safeBodyAsText()).jsonObject else null
}

/** 文件所属的 Modrinth 版本（按文件的 SHA-1 查找），找不到时为 null */
suspend fun modrinthVersionOf(file: File): JsonObject? = getModrinthJson("/v2/version_file/${GameInstaller.sha1Of(file)}?algorithm=sha1")
