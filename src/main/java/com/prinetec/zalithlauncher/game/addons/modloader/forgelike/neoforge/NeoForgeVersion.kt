package com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge

data class NeoForgeVersion(val versionName: String, val inherit: String, val isBeta: Boolean)
