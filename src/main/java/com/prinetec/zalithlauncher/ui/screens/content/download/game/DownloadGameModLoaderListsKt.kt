/*
 * Per-loader item renderers: each field adapts one version type to the summary composable that
 * draws it, so a caller picks the field that matches the list it shows. Fabric, Legacy Fabric and
 * Quilt versions share FabricLikeSummary, and the three API lists share ModSummary. OptiFine,
 * Forge, NeoForge and Cleanroom each have their own summary.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.game

import androidx.compose.runtime.Composable

import com.prinetec.zalithlauncher.game.addons.modloader.cleanroom.CleanroomVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.fabric.FabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.legacyfabric.LegacyFabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.quilt.QuiltVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.forge.ForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.NeoForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.modlike.ModVersion
import com.prinetec.zalithlauncher.game.addons.modloader.optifine.OptiFineVersion

/**
 * 模组加载器项目列表 lambda 组件合集。
 */
object DownloadGameModLoaderListsKt {
    /**
     * The parameter type fixes which list this lambda fits; passing a lambda made for another
     * loader's version class will not compile.
     */
    val optiFineVersionLambda: @Composable (OptiFineVersion) -> Unit = { version ->
        OptiFineVersionSummary(version)
    }

    val forgeVersionLambda: @Composable (ForgeVersion) -> Unit = { version ->
        ForgeVersionSummary(version)
    }

    val neoForgeVersionLambda: @Composable (NeoForgeVersion) -> Unit = { version ->
        NeoForgeSummary(version)
    }

    /**
     * Fabric, Legacy Fabric and Quilt all route to FabricLikeSummary, so a change there alters all
     * three lists at once.
     */
    val fabricVersionLambda: @Composable (FabricVersion) -> Unit = { version ->
        FabricLikeSummary(version)
    }

    /**
     * fabricApiVersionLambda, legacyFabricApiVersionLambda and quiltApiVersionLambda have identical
     * bodies rendering ModSummary; they differ only as separate instances.
     */
    val fabricApiVersionLambda: @Composable (ModVersion) -> Unit = { modVersion ->
        ModSummary(modVersion)
    }

    val legacyFabricVersionLambda: @Composable (LegacyFabricVersion) -> Unit = { version ->
        FabricLikeSummary(version)
    }

    /**
     * Takes ModVersion rather than a loader-specific type, so it accepts the same data as the
     * Fabric API and Quilt API lambdas.
     */
    val legacyFabricApiVersionLambda: @Composable (ModVersion) -> Unit = { modVersion ->
        ModSummary(modVersion)
    }

    val quiltVersionLambda: @Composable (QuiltVersion) -> Unit = { version ->
        FabricLikeSummary(version)
    }

    val quiltApiVersionLambda: @Composable (ModVersion) -> Unit = { modVersion ->
        ModSummary(modVersion)
    }

    val cleanroomVersionLambda: @Composable (CleanroomVersion) -> Unit = { version ->
        CleanroomSummary(version)
    }
}
