package com.prinetec.zalithlauncher.game.download.game

import kotlinx.coroutines.flow.StateFlow

/**
 * 安装游戏及所选的加载器
 */
class GameInstaller(val info: GameDownloadInfo) {
    /** 正在进行的任务 */
    val tasksFlow: StateFlow<List<TitledTask>> get() = TODO("Download section and game install: version list, mod-loader addons, install with progress, errors and success")

    /** 一项带标题与进度的任务 */
    data class TitledTask(val title: String, val progress: Float)
}
