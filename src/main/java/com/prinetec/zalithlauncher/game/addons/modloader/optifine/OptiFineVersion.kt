package com.prinetec.zalithlauncher.game.addons.modloader.optifine

data class OptiFineVersion(val displayName: String, val inherit: String, val fileName: String, val forgeVersion: String?)
