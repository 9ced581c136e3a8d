/*
 * Asks the given activity to redraw its window by calling its refreshWindow method.
 */
package com.prinetec.zalithlauncher.ui.activities

internal fun refreshMainWindow(activity: MainActivity) {
    activity.refreshWindow()
}
