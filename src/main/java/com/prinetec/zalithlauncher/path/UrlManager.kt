package com.prinetec.zalithlauncher.path

/**
 * 启动器访问的外部地址。[baseUrlOverride] 不为空时，所有请求都发往该地址（测试与本地替身使用）
 */
object UrlManager {
    var baseUrlOverride: String? = null

    private fun url(realBase: String, path: String) = (baseUrlOverride ?: realBase) + path

    /** 启动器最新版本信息 */
    val launcherLatestVersion get() = url("https://update.prinetec.com", "/zalithlauncher/latest.json")
}
