/*
 * Calls the activity's keepScreen with true; the counterpart helper passes false.
 */
package com.prinetec.zalithlauncher.ui.activities

internal suspend fun handleModpackImportKeepScreenOn(activity: MainActivity) {
    activity.keepScreen(true)
}
