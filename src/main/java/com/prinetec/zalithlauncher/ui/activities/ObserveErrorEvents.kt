/*
 * Suspends until the error event flow ends or is cancelled, handing each event to
 * ErrorEventCollector.
 */
package com.prinetec.zalithlauncher.ui.activities

internal suspend fun observeErrorEvents(activity: MainActivity) {
    activity.errorViewModel.errorEvents.collect(ErrorEventCollector(activity))
}
