/*
 * Handles each event collected from a flow by changing state on the main activity or starting work
 * in its lifecycle scope. Key-capture events set the activity's isCaptureKey flag, and link and
 * full-screen events are run on the main thread. Update checks run on the IO dispatcher and report
 * back through the activity's upgrade callbacks.
 */
package com.prinetec.zalithlauncher.ui.activities

import androidx.lifecycle.lifecycleScope
import com.prinetec.zalithlauncher.upgrade.TooFrequentOperationException
import com.prinetec.zalithlauncher.utils.logging.Logger
import com.prinetec.zalithlauncher.utils.network.openLink
import com.prinetec.zalithlauncher.viewmodel.EventViewModel.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class EventCollector(
    private val activity: MainActivity
) : FlowCollector<Event> {
    override suspend fun emit(value: Event) {
        when (value) {
            is Event.Key.StartKeyCapture -> {
                Logger.lInfo("Start key capture!")
                activity.isCaptureKey = true
            }
            is Event.Key.StopKeyCapture -> {
                Logger.lInfo("Stop key capture!")
                activity.isCaptureKey = false
            }
            is Event.OpenLink -> {
                val url = value.url
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    activity.openLink(url)
                }
            }
            is Event.RefreshFullScreen -> {
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    activity.refreshFullScreen()
                }
            }
            is Event.CheckUpdate -> {
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    // The too-frequent exception must stay caught before the general Exception, or
                    // rapid repeated checks would show the upgrade error.
                    try {
                        val flag = activity.launcherUpgradeViewModel.checkManually(
                            launcherUpdateConsumer = { activity.upgradeSuccess() },
                            noUpdateTask = { activity.upgradeFailure() }
                        )
                        // A false result from checkManually is turned into an exception so that it
                        // takes the same error path as a thrown failure.
                        if (!flag) throw RuntimeException()
                    } catch (_: TooFrequentOperationException) {
                        //检查过于频繁，忽略
                    } catch (_: Exception) {
                        // The catch runs on the IO dispatcher, so the error callback is switched
                        // to the main thread first.
                        withContext(Dispatchers.Main) {
                            activity.upgradeError()
                        }
                    }
                }
            }
            is Event.KeepScreen -> {
                // Unlike the branches that launch work, this runs directly in the collector's own
                // coroutine context.
                activity.keepScreen(value.on)
            }
        }
    }
}
