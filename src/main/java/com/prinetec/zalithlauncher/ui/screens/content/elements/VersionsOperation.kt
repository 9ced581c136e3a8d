/*
 * Lists the actions that can be pending on the version list: none, or rename, copy, delete or
 * invalid-delete. Each action carries its target Version, so a screen can hold one value and show
 * the matching dialog.
 */
package com.prinetec.zalithlauncher.ui.screens.content.elements

import com.prinetec.zalithlauncher.game.version.installed.Version

/** 版本列表上正在进行的操作 */
sealed interface VersionsOperation {
    data object None : VersionsOperation
    data class Rename(val version: Version) : VersionsOperation
    data class Copy(val version: Version) : VersionsOperation
    data class Delete(val version: Version) : VersionsOperation
    data class InvalidDelete(val version: Version) : VersionsOperation
}
