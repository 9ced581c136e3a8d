/*
 * Opens a URL through the openLink extension from the network utilities, using the activity as
 * receiver.
 */
package com.prinetec.zalithlauncher.ui.activities

import com.prinetec.zalithlauncher.utils.network.openLink

internal fun openLinkInActivity(activity: MainActivity, url: String) {
    activity.openLink(url)
}
