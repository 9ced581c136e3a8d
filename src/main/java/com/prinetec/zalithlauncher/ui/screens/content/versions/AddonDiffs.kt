/*
 * Lists mod loader changes, where each entry adds a loader at a version, moves it from one version
 * to another, or removes it, and every kind exposes its loader through loader.
 */
package com.prinetec.zalithlauncher.ui.screens.content.versions

import com.prinetec.zalithlauncher.game.addons.modloader.ModLoader

data class AddonDiffs(
    val list: List<Diff>
) {
    /**
     * Sealed, so a when over Diff is exhaustive with the three kinds shown.
     */
    sealed interface Diff {
        val loader: ModLoader
    }

    data class NewLoadDiff(
        val modloader: ModLoader,
        val version: String
    ) : Diff {
        override val loader: ModLoader
            get() = modloader
    }

    data class VersionChangeDiff(
        val modloader: ModLoader,
        val original: String,
        val updateTo: String
    ) : Diff {
        override val loader: ModLoader
            get() = modloader
    }

    data class RemoveDiff(
        val modloader: ModLoader
    ) : Diff {
        override val loader: ModLoader
            get() = modloader
    }
}
