/*
 * Publishes the versions found in the current game directory, and the one chosen for launching, as
 * Compose state. Pinning, renaming, copying, deleting and choosing a version each change files or
 * settings first and then call refresh. refresh rescans the folder and reselects the current
 * version, so the state follows the disk.
 */
package com.prinetec.zalithlauncher.game.version.installed

import androidx.annotation.StringRes
import androidx.compose.runtime.State
import com.prinetec.zalithlauncher.R
import androidx.compose.runtime.mutableStateOf
import com.prinetec.zalithlauncher.game.path.GamePathManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.io.IOException

/**
 * 管理当前游戏目录下的版本
 */
object VersionsManager {
    private val _versions = mutableStateOf<List<Version>>(emptyList())
    val versions: State<List<Version>> = _versions

    private val _currentVersion = mutableStateOf<Version?>(null)
    val currentVersion: State<Version?> = _currentVersion

    private val _isRefreshing = mutableStateOf(false)
    val isRefreshing: State<Boolean> = _isRefreshing

    /** 当前游戏目录的 versions 文件夹 */
    val versionsHome: File get() = File(GamePathManager.currentPath.value, "versions")

    /** 重新扫描 versions 文件夹；置顶的在前，其余按名称排序 */
    fun refresh() {
        _isRefreshing.value = true
        // listFiles gives null when the folder is missing or unreadable, which becomes an empty
        // list; every subdirectory becomes a Version, valid or not.
        val found = versionsHome.listFiles()?.filter { it.isDirectory }?.map { Version(it) }.orEmpty()
            .sortedWith(compareBy<Version> { !it.isPinned }.thenBy { it.getVersionName() })
        _versions.value = found
        // The saved name is used only if that version is valid; otherwise the first valid version
        // in sorted order is chosen, so a valid pinned version wins; null when none is valid.
        _currentVersion.value = found.firstOrNull { it.getVersionName() == AllSettings.currentVersion.state && it.isValid() }
            ?: found.firstOrNull { it.isValid() }
        _isRefreshing.value = false
    }

    fun saveCurrentVersion(name: String) {
        AllSettings.currentVersion.save(name)
        refresh()
    }

    /**
     * 检查新版本名（去掉首尾空白后，与操作所用的一致）：为空、含有不能用于文件名的字符或与已有版本重名时返回错误提示的字符串 id；
     * 读取版本列表，列表变化时重新检查
     */
    @StringRes
    fun versionNameError(input: String): Int? = input.trim().let { name ->
        when {
            name.isEmpty() -> R.string.download_install_input_version_name
            // The name becomes a folder under versionsHome, so path separators, the other listed
            // characters and the . and .. entries are refused; e.g. a/b would point into a
            // subfolder.
            name.any { it in "/\\:*?\"<>|" } || name == "." || name == ".." -> R.string.generic_input_invalid_character
            // Checks both the last scan and the disk, so a file or folder created after the scan
            // still counts as taken.
            versions.value.any { it.getVersionName() == name } || File(versionsHome, name).exists() -> R.string.versions_manage_install_exists
            else -> null
        }
    }

    fun setPinned(version: Version, pinned: Boolean) {
        val marker = File(version.versionPath, Version.PIN_FILE)
        if (pinned) marker.createNewFile() else marker.delete()
        refresh()
    }

    /** 重命名文件夹及其中的同名 json 与 jar */
    fun renameVersion(version: Version, newName: String) {
        val oldName = version.getVersionName()
        val target = File(versionsHome, newName)
        // The folder is moved first; if that fails, nothing else has changed yet and an
        // IOException is thrown.
        if (!version.versionPath.renameTo(target)) throw IOException("Cannot rename $oldName")
        renameFiles(target, oldName, newName)
        if (AllSettings.currentVersion.state == oldName) AllSettings.currentVersion.save(newName)
        refresh()
    }

    /** 复制整个版本文件夹为新版本 */
    fun copyVersion(version: Version, newName: String) {
        val target = File(versionsHome, newName)
        version.versionPath.copyRecursively(target)
        File(target, Version.PIN_FILE).delete()
        renameFiles(target, version.getVersionName(), newName)
        refresh()
    }

    /** 版本文件夹中的 json 与 jar 随版本名改名，json 中的 id 一并修改 */
    private fun renameFiles(dir: File, oldName: String, newName: String) {
        listOf("json", "jar").forEach { ext -> File(dir, "$oldName.$ext").takeIf { it.exists() }?.renameTo(File(dir, "$newName.$ext")) }
        File(dir, "$newName.json").takeIf { it.isFile }?.let { json ->
            val content = GLOBAL_JSON.parseToJsonElement(json.readText()).jsonObject
            // Adding the id pair to the parsed map replaces the old id and keeps every other key;
            // the file is rewritten as compact JSON.
            json.writeText(JsonObject(content + ("id" to JsonPrimitive(newName))).toString())
        }
    }

    fun deleteVersion(version: Version) {
        version.versionPath.deleteRecursively()
        refresh()
    }
}
