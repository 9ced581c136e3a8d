/*
 * Calls the activity's keepScreen with false; the counterpart helper passes true.
 */
package com.prinetec.zalithlauncher.ui.activities

internal suspend fun handleModpackImportKeepScreenOff(activity: MainActivity) {
    activity.keepScreen(false)
}
