/*
 * Holds the list of game folders and the current folder's path as Compose state, with the built-in
 * default folder first and the database rows after it. init must run before the other calls,
 * because it sets dao and the default entry that reload and applyCurrent rely on. Each change
 * writes to the database or the settings, then reloads or reapplies, which also calls
 * VersionsManager.refresh.
 */
package com.prinetec.zalithlauncher.game.path

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.prinetec.zalithlauncher.database.AppDatabase
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.AllSettings
import java.util.UUID

/**
 * 管理游戏目录：默认目录之外的目录存在 gamePaths 表中，当前目录的 id 存在设置中
 */
object GamePathManager {
    const val DEFAULT_ID = "default"

    private lateinit var dao: GamePathDao

    private val _gamePaths = mutableStateOf<List<GamePath>>(emptyList())
    val gamePaths: State<List<GamePath>> = _gamePaths

    private val _currentPath = mutableStateOf("")

    /** 当前游戏目录的路径 */
    val currentPath: State<String> = _currentPath

    private val _isRefreshing = mutableStateOf(false)
    val isRefreshing: State<Boolean> = _isRefreshing

    private fun defaultPath(title: String) = GamePath(DEFAULT_ID, title, PathManager.DIR_DEFAULT_GAME.path)

    /** 启动时先使用默认目录，再从数据库读取其余目录 */
    fun init(context: Context) {
        dao = AppDatabase.getInstance(context).gamePathDao()
        _gamePaths.value = listOf(defaultPath(context.getString(com.prinetec.zalithlauncher.R.string.versions_manage_game_path_default)))
        applyCurrent(DEFAULT_ID)
    }

    suspend fun reload() {
        _isRefreshing.value = true
        // The first entry kept is the default folder from init, so its title is not read again.
        _gamePaths.value = listOf(_gamePaths.value.first()) + dao.getAllPaths()
        applyCurrent(AllSettings.currentGamePath.state)
        _isRefreshing.value = false
    }

    private fun applyCurrent(id: String) {
        // An unknown id, such as that of a deleted folder, falls back to the first entry, which is
        // the default folder.
        val path = _gamePaths.value.firstOrNull { it.id == id } ?: _gamePaths.value.first()
        _currentPath.value = path.path
        VersionsManager.refresh()
    }

    fun saveDefaultPath() = saveCurrentPath(DEFAULT_ID)

    fun saveCurrentPath(id: String) {
        AllSettings.currentGamePath.save(id)
        applyCurrent(id)
    }

    suspend fun addNewPath(title: String, path: String) {
        dao.savePath(GamePath(UUID.randomUUID().toString(), title, path))
        reload()
    }

    suspend fun modifyTitle(item: GamePath, title: String) {
        dao.savePath(item.copy(title = title))
        reload()
    }

    /** 删除当前目录时改用默认目录；目录中的文件不删除 */
    suspend fun removePath(item: GamePath) {
        dao.deletePath(item)
        // The setting is reset as well, so the removed id is not kept as the saved choice.
        if (AllSettings.currentGamePath.state == item.id) AllSettings.currentGamePath.save(DEFAULT_ID)
        reload()
    }
}
