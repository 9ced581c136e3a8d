package com.prinetec.zalithlauncher.game.addons.modloader.forgelike.forge

data class ForgeVersion(val versionName: String, val inherit: String, val releaseTime: String)
