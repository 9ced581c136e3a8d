package com.prinetec.zalithlauncher.game.path

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.prinetec.zalithlauncher.path.PathManager

/**
 * 管理游戏目录
 */
object GamePathManager {
    private val _currentPath = mutableStateOf("")

    /** 当前游戏目录的路径 */
    val currentPath: State<String> = _currentPath

    /** 启动时使用默认游戏目录 */
    fun refreshDefault() {
        if (_currentPath.value.isEmpty()) _currentPath.value = PathManager.DIR_DEFAULT_GAME.path
    }

    fun saveDefaultPath() {
        TODO("Versions manage and game paths")
    }

    fun saveCurrentPath(id: String) {
        TODO("Versions manage and game paths")
    }
}
