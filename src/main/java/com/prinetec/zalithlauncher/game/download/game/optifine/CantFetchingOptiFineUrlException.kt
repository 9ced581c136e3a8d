package com.prinetec.zalithlauncher.game.download.game.optifine

/** 无法从下载页取得 OptiFine 的下载地址 */
class CantFetchingOptiFineUrlException : RuntimeException()
