package com.prinetec.zalithlauncher.game.addons.modloader.fabriclike

/** Fabric、Legacy Fabric 与 Quilt 的加载器版本 */
abstract class FabricLikeVersion(val version: String, val stable: Boolean)
