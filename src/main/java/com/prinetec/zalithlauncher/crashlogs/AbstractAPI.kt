package com.prinetec.zalithlauncher.crashlogs

/**
 * 日志分享平台
 */
abstract class AbstractAPI(
    val uploadUrl: String,
    val viewUrl: String
) {
    /** 上传日志，返回分享链接 */
    suspend fun upload(log: String): String {
        TODO("Settings section: game, renderer, control, gamepad, launcher, Java runtimes, control layouts, about")
    }
}
