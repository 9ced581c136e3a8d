/*
 * Reads and writes the server list file as uncompressed NBT, and queries servers over TCP. read
 * decodes the whole tag tree into plain Kotlin values and keeps unknown server keys in extra, so a
 * read followed by a write preserves them. ping sends a handshake and a status request framed with
 * VarInt lengths, then decodes the JSON reply into ServerStatus.
 */
package com.prinetec.zalithlauncher.game.version.multiplayer

import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket

/** servers.dat 中的一个服务器；[icon] 为 Base64 的 PNG，其余未知的键原样保留 */
data class ServerEntry(val name: String, val ip: String, val icon: String? = null, val extra: Map<String, Any> = emptyMap())

/** 服务器回复的状态（Server List Ping） */
@Serializable
data class ServerStatus(
    val version: Version = Version(),
    val players: Players = Players(),
    val description: JsonElement? = null,
    val favicon: Favicon? = null
) {
    @Serializable
    data class Version(val name: String = "", val protocol: Int = -1)

    @Serializable
    data class Players(val max: Int = 0, val online: Int = 0, val sample: List<PlayerSample> = emptyList())

    /** 描述的纯文本：字符串，或文本组件的 text 与 extra */
    val motd: String
        get() {
            // Walks the text component tree depth first: a string counts as is, and an object
            // gives its text followed by each extra child in order; e.g. {text:A,
            // extra:[B,{text:C}]} gives ABC.
            fun text(element: JsonElement?): String = when (element) {
                is JsonPrimitive -> element.contentOrNull.orEmpty()
                is JsonObject -> text(element["text"]) + ((element["extra"] as? kotlinx.serialization.json.JsonArray)?.joinToString("") { text(it) } ?: "")
                else -> ""
            }
            return text(description)
        }
}

/**
 * 读写版本游戏文件夹中的 servers.dat（未压缩的 NBT：根复合标签中的 servers 列表），
 * 并用 Server List Ping 协议查询服务器状态
 */
object ServerList {
    private const val TAG_END = 0
    private const val TAG_BYTE = 1
    private const val TAG_STRING = 8
    private const val TAG_LIST = 9
    private const val TAG_COMPOUND = 10

    /** 读取一个标签的值；复合标签为 Map，列表为 List，数组为对应的数组 */
    private fun DataInputStream.readPayload(type: Int): Any = when (type) {
        TAG_BYTE -> readByte()
        2 -> readShort()
        3 -> readInt()
        4 -> readLong()
        5 -> readFloat()
        6 -> readDouble()
        7 -> ByteArray(readInt()).also { readFully(it) }
        TAG_STRING -> readUTF()
        TAG_LIST -> {
            val elementType = readByte().toInt()
            List(readInt()) { readPayload(elementType) }
        }
        // A compound is a run of (type, name, payload) entries closed by a TAG_END byte, the same
        // order writePayload produces; buildMap keeps their order.
        TAG_COMPOUND -> buildMap {
            while (true) {
                val tag = readByte().toInt()
                if (tag == TAG_END) break
                put(readUTF(), readPayload(tag))
            }
        }
        11 -> IntArray(readInt()) { readInt() }
        12 -> LongArray(readInt()) { readLong() }
        else -> throw java.io.IOException("Unknown NBT tag $type")
    }

    private fun typeOf(value: Any): Int = when (value) {
        is Byte -> TAG_BYTE; is Short -> 2; is Int -> 3; is Long -> 4; is Float -> 5; is Double -> 6
        is ByteArray -> 7; is String -> TAG_STRING; is List<*> -> TAG_LIST; is Map<*, *> -> TAG_COMPOUND
        is IntArray -> 11; is LongArray -> 12
        else -> throw IllegalArgumentException("No NBT tag for $value")
    }

    private fun DataOutputStream.writePayload(value: Any) {
        when (value) {
            is Byte -> writeByte(value.toInt())
            is Short -> writeShort(value.toInt())
            is Int -> writeInt(value)
            is Long -> writeLong(value)
            is Float -> writeFloat(value)
            is Double -> writeDouble(value)
            is ByteArray -> { writeInt(value.size); write(value) }
            is String -> writeUTF(value)
            is List<*> -> {
                // The element type is taken from the first element, so an empty list is written
                // with element type TAG_END.
                writeByte(value.firstOrNull()?.let(::typeOf) ?: TAG_END)
                writeInt(value.size)
                value.forEach { writePayload(it!!) }
            }
            is Map<*, *> -> {
                value.forEach { (key, v) ->
                    writeByte(typeOf(v!!))
                    writeUTF(key as String)
                    writePayload(v)
                }
                writeByte(TAG_END)
            }
            is IntArray -> { writeInt(value.size); value.forEach { writeInt(it) } }
            is LongArray -> { writeInt(value.size); value.forEach { writeLong(it) } }
        }
    }

    fun read(file: File): List<ServerEntry> {
        if (!file.isFile) return emptyList()
        val root = DataInputStream(file.inputStream().buffered()).use { input ->
            if (input.readByte().toInt() != TAG_COMPOUND) throw java.io.IOException("Not an NBT compound")
            input.readUTF()
            input.readPayload(TAG_COMPOUND) as Map<*, *>
        }
        // A missing or non-string name or ip becomes an empty string; name, ip and icon are
        // removed from the map, so extra holds the remaining keys.
        return (root["servers"] as? List<*>).orEmpty().filterIsInstance<Map<String, Any>>().map { server ->
            ServerEntry(server["name"] as? String ?: "", server["ip"] as? String ?: "", server["icon"] as? String, server - setOf("name", "ip", "icon"))
        }
    }

    fun write(file: File, servers: List<ServerEntry>) {
        // In +, later maps override earlier ones, so the entry's name and ip win over any same
        // keys in extra; a null icon leaves the icon key out.
        val list = servers.map { entry -> entry.extra + mapOf("name" to entry.name, "ip" to entry.ip) + (entry.icon?.let { mapOf("icon" to it) } ?: emptyMap()) }
        file.parentFile?.mkdirs()
        DataOutputStream(file.outputStream().buffered()).use { output ->
            output.writeByte(TAG_COMPOUND)
            output.writeUTF("")
            output.writePayload(mapOf("servers" to list))
        }
    }

    /**
     * Seven bits per byte, lowest group first, and the high bit means more bytes follow, up to
     * five bytes; e.g. DD C7 01 gives 0x5D + 0x47·128 + 1·16384 = 25565.
     */
    private fun InputStream.readVarInt(): Int {
        var value = 0
        for (i in 0 until 5) {
            val byte = read()
            if (byte < 0) throw java.io.EOFException()
            value = value or ((byte and 0x7F) shl (7 * i))
            if (byte and 0x80 == 0) return value
        }
        throw java.io.IOException("VarInt too long")
    }

    /**
     * ushr shifts in zeros, so a negative value ends after five bytes, e.g. -1 becomes FF FF FF FF
     * 0F.
     */
    private fun ByteArrayOutputStream.writeVarInt(value: Int) {
        var rest = value
        do {
            var byte = rest and 0x7F
            rest = rest ushr 7
            if (rest != 0) byte = byte or 0x80
            write(byte)
        } while (rest != 0)
    }

    /**
     * Prefixes the buffered bytes with their length as a VarInt; e.g. the one-byte status request
     * 00 is sent as 01 00.
     */
    private fun ByteArrayOutputStream.writePacket(out: java.io.OutputStream) {
        val body = toByteArray()
        out.write(ByteArrayOutputStream().apply { writeVarInt(body.size) }.toByteArray() + body)
    }

    /** 查询服务器状态；地址可带端口，默认 25565 */
    suspend fun ping(address: String, timeout: Int = 5000): ServerStatus = withContext(Dispatchers.IO) {
        // Splits at the last colon, so name:25570 gives host name and port 25570. Without a colon
        // the whole address is the host, and the empty port text fails toIntOrNull, giving 25565.
        val host = address.substringBeforeLast(':').takeIf { ':' in address } ?: address
        val port = address.substringAfterLast(':', "").toIntOrNull() ?: 25565
        Socket().use { socket ->
            socket.connect(InetSocketAddress(host, port), timeout)
            // The connect timeout covers only connecting; soTimeout makes each later read fail
            // after the same number of milliseconds instead of blocking.
            socket.soTimeout = timeout
            val out = socket.getOutputStream()
            ByteArrayOutputStream().apply {
                // Handshake body: packet id 0, protocol version -1, the host as a length-prefixed
                // string, the port as two big-endian bytes, then next state 1 to ask for status.
                writeVarInt(0x00)
                writeVarInt(-1)
                val hostBytes = host.toByteArray()
                writeVarInt(hostBytes.size)
                write(hostBytes)
                write(port shr 8); write(port and 0xFF)
                writeVarInt(1)
            }.writePacket(out)
            ByteArrayOutputStream().apply { writeVarInt(0x00) }.writePacket(out)
            val input = DataInputStream(socket.getInputStream())
            // The outer packet length is read and discarded, because the JSON string carries its
            // own length.
            input.readVarInt()
            if (input.readVarInt() != 0x00) throw java.io.IOException("Unexpected packet")
            val json = ByteArray(input.readVarInt()).also { input.readFully(it) }.decodeToString()
            GLOBAL_JSON.decodeFromString(ServerStatus.serializer(), json)
        }
    }
}
