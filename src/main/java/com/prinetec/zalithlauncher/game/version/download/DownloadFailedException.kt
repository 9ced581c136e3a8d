package com.prinetec.zalithlauncher.game.version.download

/** 文件下载失败 */
class DownloadFailedException : RuntimeException()
