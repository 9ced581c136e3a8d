package com.prinetec.zalithlauncher.game.addons.modloader.fabriclike

/** Fabric、Legacy Fabric 与 Quilt 的加载器版本；[profileUrl] 为可合并进版本 JSON 的配置 */
abstract class FabricLikeVersion(val version: String, val stable: Boolean, val profileUrl: String)
