/*
 * Runs MainActivity under Robolectric and drives it through the Compose test rule to check the
 * launcher home menu, error dialogs, window events, key capture, update checks and the task menu.
 * StandInRule gives each test a fresh StandInServer and points UrlManager at it, so update checks
 * talk only to that server. Most tests post an EventViewModel event on the main thread through
 * send and then assert on the activity, window or shadow state once the UI is idle. Work that
 * finishes on background threads is awaited with waitWithLooper, which keeps running the main
 * looper until the result shows up.
 */
package com.prinetec.zalithlauncher

import android.content.Intent
import android.view.KeyEvent
import android.view.WindowManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import com.prinetec.zalithlauncher.coroutine.TaskSystem
import com.prinetec.zalithlauncher.game.version.installed.VersionsManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.stubs.StandInServer
import com.prinetec.zalithlauncher.ui.activities.MainActivity
import com.prinetec.zalithlauncher.viewmodel.ErrorViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel
import com.prinetec.zalithlauncher.viewmodel.EventViewModel.Event
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val standInRule = StandInRule()

    /**
     * A getter, not a stored val: server is lateinit and only set in StandInRule.before, so
     * reading it while the test object is built would throw.
     */
    private val standIn get() = standInRule.server

    private val activity get() = rule.activity
    /**
     * With the activity as owner, the provider returns the instance held in the activity's
     * ViewModelStore, so events sent here go to the same object the activity reads from.
     */
    private val events get() = ViewModelProvider(activity)[EventViewModel::class.java]


    /**
     * runOnIdle posts the event on the main thread once Compose is idle, and the waitForIdle after
     * it lets the activity react before the caller asserts anything.
     */
    private fun send(event: Event) {
        rule.runOnIdle { events.sendEvent(event) }
        rule.waitForIdle()
    }

    @Test
    fun launcherPageShowsTheRightMenu() {
        rule.runOnIdle {
            // Emptying the versions folder and rescanning is what makes the home page show "No
            // version installed" whatever earlier tests left behind.
            VersionsManager.versionsHome.deleteRecursively()
            VersionsManager.refresh()
        }
        rule.onNodeWithText("No account").assertIsDisplayed()
        rule.onNodeWithText("No version installed").assertIsDisplayed()
        rule.onNodeWithText("Launch game").assertIsDisplayed()
    }

    @Test
    fun eachErrorGetsItsOwnDialogInTurn() {
        // Both errors are queued in one main-thread block, so the second arrives while the first
        // is still pending.
        rule.runOnIdle {
            val errors = ViewModelProvider(activity)[ErrorViewModel::class.java]
            errors.showError(ErrorViewModel.ThrowableMessage("First", "first message"))
            errors.showError(ErrorViewModel.ThrowableMessage("Second", "second message"))
        }
        rule.waitForIdle()
        // getLatestDialog returns the most recently created dialog, so seeing "first message" here
        // shows the second error has not opened a dialog of its own yet.
        val first = ShadowDialog.getLatestDialog()
        assertEquals("first message", first.message())
        first.dismiss()
        rule.waitForIdle()
        val second = ShadowDialog.getLatestDialog()
        // After the first dialog is dismissed, the second message must come in a new Dialog
        // object, not in the reused first one.
        assertTrue(second !== first)
        assertEquals("second message", second.message())
    }

    @Test
    fun windowEventsReachTheActivity() {
        send(Event.OpenLink("https://example.org/wiki"))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.org/wiki", intent.dataString)

        send(Event.KeepScreen(true))
        // Infix "and" binds tighter than "!=", so the flags are masked first and the result is
        // then compared with zero.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        send(Event.KeepScreen(false))
        assertFalse(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        // Each save comes before its RefreshFullScreen, and the assertion after it checks the
        // system bar behaviour that matches the value just saved.
        AllSettings.launcherFullScreen.save(false)
        send(Event.RefreshFullScreen)
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT, controller.systemBarsBehavior)
        AllSettings.launcherFullScreen.save(true)
        send(Event.RefreshFullScreen)
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, controller.systemBarsBehavior)
    }

    @Test
    fun capturedKeysGoOnlyToTheCapture() {
        val captured = mutableListOf<Int>()
        send(Event.Key.StartKeyCapture)
        assertTrue(activity.isCaptureKey)
        rule.runOnIdle {
            // The Unconfined dispatcher runs the collector in place up to its first suspension, so
            // it is already collecting when the key is dispatched on the next line.
            val job = CoroutineScope(Dispatchers.Unconfined).launch {
                events.capturedKeys.collect { captured.add(it.keyCode) }
            }
            // True here means the activity consumed the key instead of passing it on.
            assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_W)))
            // The collector is cancelled before capture stops, so it cannot pick up keys from
            // later tests.
            job.cancel()
        }
        send(Event.Key.StopKeyCapture)
        assertFalse(activity.isCaptureKey)
        // Only one ACTION_DOWN was sent, so exactly one key code is expected.
        assertEquals(listOf(KeyEvent.KEYCODE_W), captured)
    }

    @Test
    fun checkUpdateShowsANewerRelease() {
        // The server is set to report version code 2 named "1.1.0" before the check starts.
        standIn.latestLauncherRelease = StandInServer.LauncherRelease(2, "1.1.0")
        send(Event.CheckUpdate)
        waitWithLooper { ShadowDialog.getLatestDialog() != null }
        assertEquals("1.1.0", ShadowDialog.getLatestDialog().message())
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitWithLooper { shadowOf(activity).peekNextStartedActivity() != null }
        // The expected link is the server's baseUrl followed by the update path, which is how the
        // UrlManager override appears in the launched address.
        assertEquals("${standIn.baseUrl}/update.prinetec.com/zalithlauncher/1.1.0.apk", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun checkUpdateOnTheSameReleaseSaysLatestAndIgnoresRepeats() {
        send(Event.CheckUpdate)
        waitWithLooper { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The launcher is up to date", ShadowToast.getTextOfLatestToast())
        send(Event.CheckUpdate)
        // The second check is given 300 ms plus a looper pass to post anything; the count staying
        // at 1 shows the repeated request produced no second toast.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun checkUpdateWithTheFeedUnreachableSaysSo() {
        // Closing the server before the check makes the request fail, which must lead to the error
        // toast and no dialog.
        standIn.close()
        send(Event.CheckUpdate)
        waitWithLooper { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Could not get the update information", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun taskMenuListsRunningTasks() {
        val finish = CompletableDeferred<Unit>()
        // The task stays running until finish is completed, so its row can be checked in the
        // opened menu.
        TaskSystem.submitTask("Unpacking world") { finish.await() }
        rule.onNodeWithContentDescription("Tasks").performClick()
        rule.onNodeWithText("Unpacking world").assertIsDisplayed()
        finish.complete(Unit)
        // Completing the deferred ends the task, and its row must disappear within 5 seconds.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Unpacking world").fetchSemanticsNodes().isEmpty() }

        // This deferred is never completed, so only the Cancel button can end the task; the wait
        // needs both the job cancelled and the task list emptied.
        val cancelled = TaskSystem.submitTask("Downloading pack") { CompletableDeferred<Unit>().await() }
        rule.onNodeWithContentDescription("Tasks").performClick()
        rule.onNodeWithContentDescription("Cancel").performClick()
        rule.waitUntil(5_000) { cancelled.isCancelled && TaskSystem.tasksFlow.value.isEmpty() }
    }
}
