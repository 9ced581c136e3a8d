/*
 * Fabric loader version; adds nothing to the shared version, stability and profile URL fields.
 */
package com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.fabric

import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.FabricLikeVersion

class FabricVersion(version: String, stable: Boolean, profileUrl: String) : FabricLikeVersion(version, stable, profileUrl)
