/*
 * Wraps a dependency click as a callback with no arguments; each call passes the dependency along
 * with the classes that dependencyProject.platformClasses derives from defaultClasses.
 */
package com.prinetec.zalithlauncher.ui.screens.content.download.assets.elements

import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformClasses
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformProject
import com.prinetec.zalithlauncher.game.download.assets.platform.PlatformVersion

class DependencyClick(
    private val onDependencyClicked: (PlatformVersion.PlatformDependency, PlatformClasses) -> Unit,
    private val dependency: PlatformVersion.PlatformDependency,
    private val dependencyProject: PlatformProject,
    private val defaultClasses: PlatformClasses
) : () -> Unit {
    override fun invoke() {
        // The classes are worked out when the click happens, not when this object is built.
        onDependencyClicked(
            dependency,
            dependencyProject.platformClasses(defaultClasses)
        )
    }
}
