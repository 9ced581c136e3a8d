package com.prinetec.zalithlauncher.game.version.mod

import java.io.File

/** mods/ 中的一个模组文件；以 .disabled 后缀表示禁用 */
class LocalMod(val file: File) {
    suspend fun enable() {
        TODO("Version settings (overview, config, loader update, mods, saves, packs, servers) and version export")
    }
}

/** 本地模组及其在平台上的信息 */
class RemoteMod(val localMod: LocalMod)
