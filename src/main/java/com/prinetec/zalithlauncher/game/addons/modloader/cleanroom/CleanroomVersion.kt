package com.prinetec.zalithlauncher.game.addons.modloader.cleanroom

/** Cleanroom 的一个发布版本，[installerUrl] 为其安装器 */
data class CleanroomVersion(val version: String, val isRelease: Boolean, val installerUrl: String)
