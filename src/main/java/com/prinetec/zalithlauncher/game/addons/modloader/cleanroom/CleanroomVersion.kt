package com.prinetec.zalithlauncher.game.addons.modloader.cleanroom

data class CleanroomVersion(val version: String, val isRelease: Boolean)
