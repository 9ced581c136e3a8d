package com.prinetec.zalithlauncher.game.path

/**
 * 管理游戏目录
 */
object GamePathManager {
    fun saveDefaultPath() {
        TODO("Versions manage and game paths")
    }

    fun saveCurrentPath(id: String) {
        TODO("Versions manage and game paths")
    }
}
