package com.prinetec.zalithlauncher.game.multirt

/** 已安装的 Java 运行时 */
data class Runtime(val name: String, val isCompatible: Boolean)

object RuntimesManager {
    fun getRuntimes(): List<Runtime> {
        TODO("Settings section: game, renderer, control, gamepad, launcher, Java runtimes, control layouts, about")
    }
}
