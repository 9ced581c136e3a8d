package com.prinetec.zalithlauncher.game.version.installed

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.prinetec.zalithlauncher.game.path.GamePathManager
import java.io.File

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

    /** 重新扫描 versions 文件夹 */
    fun refresh() {
        _isRefreshing.value = true
        val found = versionsHome.listFiles()?.filter { it.isDirectory }?.sortedBy { it.name }?.map { Version(it) }.orEmpty()
        _versions.value = found
        if (_currentVersion.value !in found) _currentVersion.value = found.firstOrNull { it.isValid() }
        _isRefreshing.value = false
    }

    fun saveCurrentVersion(name: String) {
        TODO("Versions manage and game paths")
    }
}
