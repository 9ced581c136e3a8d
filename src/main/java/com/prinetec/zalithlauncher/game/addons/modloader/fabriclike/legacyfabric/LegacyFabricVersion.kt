package com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.legacyfabric

import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.FabricLikeVersion

class LegacyFabricVersion(version: String, stable: Boolean) : FabricLikeVersion(version, stable)
