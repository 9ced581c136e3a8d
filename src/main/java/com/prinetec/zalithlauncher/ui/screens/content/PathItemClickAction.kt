/*
 * Handles a tap on a game path row. Taps are ignored while refreshing. The default path is saved
 * directly. Any other path is saved only through the activity's storage-permission check.
 */
package com.prinetec.zalithlauncher.ui.screens.content

import android.content.Context
import com.prinetec.zalithlauncher.game.path.GamePath
import com.prinetec.zalithlauncher.game.path.GamePathManager
import com.prinetec.zalithlauncher.R
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import com.prinetec.zalithlauncher.utils.checkStoragePermissions

internal class PathItemClickAction(
    val isRefreshing: Boolean,
    val pathItem: GamePath,
    val context: Context
) : () -> Unit {
    override fun invoke() {
        if (!isRefreshing) {
            if (pathItem.id != GamePathManager.DEFAULT_ID) {
                // If the context is not a MainActivity, activity is null and the tap has no
                // effect.
                val activity = context as? MainActivity
                // The save itself is carried out by the SaveCurrentPathAction passed as the
                // action.
                activity?.checkStoragePermissions(
                    title = activity.getString(R.string.versions_manage_game_storage_permissions),
                    message = activity.getString(R.string.versions_manage_game_storage_permissions_sdk30),
                    action = SaveCurrentPathAction(pathItem)
                )
            } else {
                GamePathManager.saveDefaultPath()
            }
        }
    }
}
