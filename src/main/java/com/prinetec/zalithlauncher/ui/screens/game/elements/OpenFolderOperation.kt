/*
 * Either no folder is open, or one is opened at initialPath.
 */
package com.prinetec.zalithlauncher.ui.screens.game.elements

import java.io.File

sealed interface OpenFolderOperation {
    data object None: OpenFolderOperation
    data class OpenFolder(val initialPath: File): OpenFolderOperation
}
