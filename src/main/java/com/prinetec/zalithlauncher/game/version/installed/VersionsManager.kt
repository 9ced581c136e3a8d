package com.prinetec.zalithlauncher.game.version.installed

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf

/**
 * 管理当前游戏目录下的版本
 */
object VersionsManager {
    private val _currentVersion = mutableStateOf<Version?>(null)
    val currentVersion: State<Version?> = _currentVersion

    private val _isRefreshing = mutableStateOf(false)
    val isRefreshing: State<Boolean> = _isRefreshing

    fun saveCurrentVersion(name: String) {
        TODO("Versions manage and game paths")
    }
}
