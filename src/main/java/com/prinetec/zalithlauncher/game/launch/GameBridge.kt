/*
 * Writes input events as text lines to the attached game's stdin, and turns the game's grab and
 * fps output lines into Compose state. Until attach is called, and after detach, the writer is
 * null, so sends do nothing. Sends, attach and detach all lock on the object, so each line is
 * written and flushed whole.
 */
package com.prinetec.zalithlauncher.game.launch

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import java.io.Writer

/**
 * 启动器与运行中的游戏之间的输入桥：把按键、鼠标按键、光标位置、滚轮与文字事件逐行写入游戏进程的标准输入
 * （"key <名称> down|up"、"mouse <按键> down|up"、"cursor <x> <y>"、"scroll <格数>"、"text <文字>"），
 * 并从游戏的输出中读取它是否抓取了鼠标（"grab: true|false"）与帧率（"fps: <数>"）
 */
object GameBridge {
    private var input: Writer? = null
    private var game: Process? = null

    /** 游戏抓取了鼠标（游戏中），此时触摸转动视角而不是移动指针 */
    var isGrabbing by mutableStateOf(false)
        private set

    /** 游戏报告的帧率 */
    var fps by mutableIntStateOf(0)
        private set

    private val GRAB_LINE = Regex("""grab: (true|false)""")
    private val FPS_LINE = Regex("""fps: (\d+)""")

    fun attach(process: Process) = synchronized(this) {
        game = process
        input = process.outputStream.bufferedWriter()
    }

    /** [process] 结束：不再发送事件，抓取与帧率复位（之后启动的游戏不受影响） */
    fun detach(process: Process) = synchronized(this) {
        // A late detach for an older process is ignored, so it cannot cut off a newer game's input
        // or reset its state.
        if (game != process) return@synchronized
        game = null
        input = null
        isGrabbing = false
        fps = 0
    }

    /** 游戏输出的一行：抓取鼠标与帧率的报告 */
    fun onGameLine(line: String) {
        GRAB_LINE.matchEntire(line)?.let { isGrabbing = it.groupValues[1].toBoolean() }
        FPS_LINE.matchEntire(line)?.let { fps = it.groupValues[1].toInt() }
    }

    private fun send(event: String) = synchronized(this) {
        // runCatching drops write errors, such as a pipe that closed when the game exited; flush
        // sends each event at once instead of leaving it in the buffer.
        runCatching { input?.apply { write(event + "\n"); flush() } }
    }

    fun sendKey(key: String, pressed: Boolean) = send("key $key ${if (pressed) "down" else "up"}")

    fun sendMouseButton(button: String, pressed: Boolean) = send("mouse $button ${if (pressed) "down" else "up"}")

    /**
     * Coordinates are truncated toward zero: (12.9, -3.7) becomes "cursor 12 -3".
     */
    fun sendCursor(position: Offset) = send("cursor ${position.x.toInt()} ${position.y.toInt()}")

    fun sendScroll(amount: Int) = send("scroll $amount")

    fun sendText(text: String) = send("text $text")
}
