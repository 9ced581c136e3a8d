/*
 * Enables a mod through its localMod and suspends until enable() completes.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import com.prinetec.zalithlauncher.game.version.mod.RemoteMod

/**
 * 启用模组
 */
internal suspend fun enableRemoteMod(mod: RemoteMod) {
    mod.localMod.enable()
}
