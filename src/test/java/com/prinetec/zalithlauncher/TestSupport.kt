/*
 * Shared helpers for the Robolectric Compose tests: a rule that runs a StandInServer for each test
 * and routes UrlManager to it, a wait that runs the main looper while background work finishes, a
 * reader for dialog message text, a matcher for nodes without labels, and waits for text or loaded
 * lists.
 */
package com.prinetec.zalithlauncher

import android.app.Dialog
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.printToString
import com.prinetec.zalithlauncher.path.UrlManager
import com.prinetec.zalithlauncher.stubs.StandInServer
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper

/** 启动本地替身服务器并让启动器的外部地址指向它，测试结束时关闭 */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer
        private set

    override fun before() {
        server = StandInServer()
        // The override is set only after the server exists, so every launcher request in the test
        // uses its baseUrl.
        UrlManager.baseUrlOverride = server.baseUrl
    }

    override fun after() {
        // The override is cleared before the server is closed.
        UrlManager.baseUrlOverride = null
        server.close()
    }
}

/** 后台线程的结果经主线程送达：等待时推进主线程，直到条件成立 */
fun waitWithLooper(timeout: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeout
    // The condition is checked first, so it returns at once if it already holds; otherwise each
    // round sleeps 20 ms and runs pending main-looper tasks, about 500 rounds for the default 10
    // 000 ms, and then throws IllegalStateException.
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(20)
        ShadowLooper.idleMainLooper()
    }
}

/** 视图对话框的消息文本 */
fun Dialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

/** 既没有文字也没有描述的节点（如不带描述的图标按钮） */
val unlabelled = SemanticsMatcher("unlabelled") {
    // A node matches only when both properties are absent entirely.
    it.config.getOrNull(SemanticsProperties.ContentDescription) == null && it.config.getOrNull(SemanticsProperties.Text) == null
}

/** 等到有文字（默认含 [text] 即可）的节点出现；超时时打印各窗口的节点树 */
fun ComposeTestRule.waitForText(text: String, timeout: Long = 10_000, substring: Boolean = true) {
    try {
        waitUntil(timeout) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) {
        // Dialogs and popups are separate roots, so every root is printed from the unmerged tree
        // before the original failure is rethrown.
        val roots = onAllNodes(isRoot(), useUnmergedTree = true)
        roots.fetchSemanticsNodes().indices.forEach { println(roots[it].printToString()) }
        throw e
    }
}

/** 选择前等到页面上的列表都已加载（没有“Loading”） */
fun ComposeTestRule.waitForLists() = waitUntil(20_000) { onAllNodes(hasText("Loading")).fetchSemanticsNodes().isEmpty() }
