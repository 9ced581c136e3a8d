package com.prinetec.zalithlauncher.game.download.game

import com.prinetec.zalithlauncher.game.addons.modloader.cleanroom.CleanroomVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.fabric.FabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.legacyfabric.LegacyFabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.quilt.QuiltVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.forge.ForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.NeoForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.modlike.ModVersion
import com.prinetec.zalithlauncher.game.addons.modloader.optifine.OptiFineVersion

/** 一次游戏安装所选的内容 */
data class GameDownloadInfo(
    val gameVersion: String,
    val customVersionName: String,
    val optifine: OptiFineVersion? = null,
    val forge: ForgeVersion? = null,
    val neoforge: NeoForgeVersion? = null,
    val fabric: FabricVersion? = null,
    val fabricAPI: ModVersion? = null,
    val legacyFabric: LegacyFabricVersion? = null,
    val legacyFabricAPI: ModVersion? = null,
    val quilt: QuiltVersion? = null,
    val quiltAPI: ModVersion? = null,
    val cleanroom: CleanroomVersion? = null
)
