/*
 * Stand-in for a game server (a host these machines lack): answers the Server List Ping on
 * 127.0.0.1 with its version, players, a sample of player names, a description and a favicon.
 */
package com.prinetec.zalithlauncher.stubs

import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Base64
import kotlin.concurrent.thread

class StandInGameServer(private val players: List<String> = listOf("Alex", "Steve"), private val max: Int = 20) : AutoCloseable {
    private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))

    /** The address to enter in the server list */
    val address = "127.0.0.1:${socket.localPort}"

    private fun InputStream.varInt(): Int {
        var value = 0
        for (i in 0 until 5) {
            val byte = read()
            value = value or ((byte and 0x7F) shl (7 * i))
            if (byte and 0x80 == 0) return value
        }
        error("VarInt too long")
    }

    private fun ByteArrayOutputStream.varInt(value: Int) {
        var rest = value
        do {
            write((rest and 0x7F) or (if (rest ushr 7 != 0) 0x80 else 0))
            rest = rest ushr 7
        } while (rest != 0)
    }

    private fun favicon(): String {
        val image = java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply { color = java.awt.Color(0x4CAF50); fillRect(0, 0, 64, 64) }.dispose()
        val png = ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png)
    }

    init {
        thread(isDaemon = true) {
            while (!socket.isClosed) {
                val client = runCatching { socket.accept() }.getOrNull() ?: break
                client.use {
                    val input = DataInputStream(it.getInputStream())
                    // Only the handshake and status request are read, then the reply is sent and
                    // the socket closed; a real server also answers the client's ping packet with
                    // a pong, which this stub never does.
                    repeat(2) { input.readFully(ByteArray(input.varInt())) } // handshake, status request
                    val status = buildJsonObject {
                        putJsonObject("version") { put("name", "1.20.1"); put("protocol", 763) }
                        putJsonObject("players") {
                            put("max", max); put("online", players.size)
                            putJsonArray("sample") { players.forEachIndexed { i, name -> add(buildJsonObject { put("name", name); put("id", "00000000-0000-0000-0000-00000000000$i") }) } }
                        }
                        putJsonObject("description") { put("text", "A stand-in server") }
                        put("favicon", favicon())
                    }.toString().toByteArray()
                    val body = ByteArrayOutputStream().apply { varInt(0); varInt(status.size); write(status) }.toByteArray()
                    it.getOutputStream().write(ByteArrayOutputStream().apply { varInt(body.size); write(body) }.toByteArray())
                }
            }
        }
    }

    override fun close() = socket.close()
}
