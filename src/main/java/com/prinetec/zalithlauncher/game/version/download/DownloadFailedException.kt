package com.prinetec.zalithlauncher.game.version.download

/** 文件下载失败；信息中写明是哪个文件 */
class DownloadFailedException(val url: String) : RuntimeException("Failed to download $url")
