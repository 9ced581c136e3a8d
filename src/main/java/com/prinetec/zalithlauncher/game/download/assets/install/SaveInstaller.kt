package com.prinetec.zalithlauncher.game.download.assets.install

import java.io.File

/** 将存档压缩包解压至 [targetDir] */
suspend fun unpackSaveZip(zip: File, targetDir: File) {
    TODO("Download assets: search, asset page, download into game versions, saves, modpack import")
}
