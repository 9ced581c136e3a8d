package com.prinetec.zalithlauncher.viewmodel

import androidx.lifecycle.ViewModel
import com.prinetec.zalithlauncher.game.version.installed.Version

/**
 * 启动游戏
 */
class LaunchGameViewModel : ViewModel() {
    fun tryLaunch(version: Version?) {
        TODO("Launch and game screen: launch checks, game stand-in, menu ball, in-game menu, folder browser, joystick")
    }
}
