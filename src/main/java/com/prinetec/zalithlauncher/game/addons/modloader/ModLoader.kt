/*
 * Lists the supported loaders, OptiFine and the companion API mods, each with the name shown to
 * users.
 */
package com.prinetec.zalithlauncher.game.addons.modloader

/** 模组加载器与其附属 API */
enum class ModLoader(val displayName: String) {
    OPTIFINE("OptiFine"),
    FORGE("Forge"),
    NEOFORGE("NeoForge"),
    FABRIC("Fabric"),
    FABRIC_API("Fabric API"),
    LEGACY_FABRIC("Legacy Fabric"),
    LEGACY_FABRIC_API("Legacy Fabric API"),
    QUILT("Quilt"),
    QUILT_API("Quilted Fabric API"),
    CLEANROOM("Cleanroom")
}
