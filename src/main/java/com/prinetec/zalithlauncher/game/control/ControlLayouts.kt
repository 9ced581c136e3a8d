/*
 * Manages control layouts stored as one JSON file each in the layouts folder, named by a random
 * UUID so new and copied files get fresh names. list() and saveInfo() touch only the info object
 * and leave layers and styles as written, while load() and save() go through the full
 * ControlLayoutData serializer. A separate file holds the launcher's own joystick style, with a
 * default when it is absent or unreadable.
 */
package com.prinetec.zalithlauncher.game.control

import com.prinetec.layer_controller.data.ControlLayoutData
import com.prinetec.layer_controller.data.JoystickStyleData
import com.prinetec.layer_controller.observable.ObservableJoystickStyleConfig
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import com.prinetec.zalithlauncher.path.PathManager
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import java.io.File
import java.util.UUID

/** 控制布局的信息 */
data class ControlLayoutInfo(
    val name: String,
    val author: String,
    val versionName: String,
    val description: String = ""
)

/** 一个保存在 [file] 中的控制布局；[info] 为 null 时文件无法解析 */
data class ControlLayoutFile(val file: File, val info: ControlLayoutInfo?)

/**
 * 控制布局保存在 [PathManager.DIR_CONTROL_LAYOUTS] 下，每个布局一个 JSON 文件：
 * `{"info":{name,author,versionName,description},"layers":[...],"styles":[...]}`
 */
object ControlLayouts {
    /** 名称、作者与版本名的最大长度 */
    const val MAX_FIELD_LENGTH = 40

    /**
     * A missing folder gives an empty list; a file whose info cannot be read is still listed, with
     * null info, and sorts by its file name.
     */
    fun list(): List<ControlLayoutFile> = PathManager.DIR_CONTROL_LAYOUTS.listFiles { file -> file.extension == "json" }.orEmpty()
        .map { ControlLayoutFile(it, runCatching { readInfo(it) }.getOrNull()) }
        .sortedBy { it.info?.name ?: it.file.name }

    private fun readInfo(file: File): ControlLayoutInfo {
        // Throws on invalid JSON or when info is missing or not an object; list() turns that into
        // null info.
        val info = GLOBAL_JSON.parseToJsonElement(file.readText()).jsonObject["info"]!!.jsonObject
        // Missing or null fields read as empty strings.
        fun field(key: String) = info[key]?.jsonPrimitive?.contentOrNull.orEmpty()
        return ControlLayoutInfo(field("name"), field("author"), field("versionName"), field("description"))
    }

    private fun ControlLayoutInfo.toJson() = buildJsonObject {
        put("name", name); put("author", author); put("versionName", versionName); put("description", description)
    }

    /** 字段为空或过长时返回出错的字段，否则返回 null */
    fun invalidField(info: ControlLayoutInfo): String? =
        listOf(info.name, info.author, info.versionName).firstOrNull { it.isBlank() || it.length > MAX_FIELD_LENGTH }

    /** 新建一个没有控制层的布局 */
    fun create(info: ControlLayoutInfo): File {
        // The UUID name keeps a new layout from overwriting an existing file; mkdirs covers a
        // missing folder.
        val file = File(PathManager.DIR_CONTROL_LAYOUTS, "${UUID.randomUUID()}.json")
        file.parentFile!!.mkdirs()
        // Starts with empty layers and styles arrays so the file already has the full layout
        // shape.
        file.writeText(buildJsonObject {
            put("info", info.toJson())
            putJsonArray("layers") {}
            putJsonArray("styles") {}
        }.toString())
        return file
    }

    /**
     * The copy keeps the same info, so both layouts show the same name; copyTo throws if the
     * target already exists.
     */
    fun copy(layout: ControlLayoutFile): File =
        layout.file.copyTo(File(PathManager.DIR_CONTROL_LAYOUTS, "${UUID.randomUUID()}.json"))

    fun delete(layout: ControlLayoutFile) {
        layout.file.delete()
    }

    /** 只改写布局的信息，其余内容不变 */
    fun saveInfo(layout: ControlLayoutFile, info: ControlLayoutInfo) {
        val json = GLOBAL_JSON.parseToJsonElement(layout.file.readText()).jsonObject
        // Adding the pair to the map replaces only the info key, and other top-level keys keep
        // their values; a file that is not a JSON object throws.
        layout.file.writeText(JsonObject(json + ("info" to info.toJson())).toString())
    }

    /** 读取整个布局 */
    fun load(file: File): ControlLayoutData = GLOBAL_JSON.decodeFromString(ControlLayoutData.serializer(), file.readText())

    fun save(file: File, data: ControlLayoutData) {
        // Overwrites the whole file with the serialized layout.
        file.writeText(GLOBAL_JSON.encodeToString(ControlLayoutData.serializer(), data))
    }

    /** 启动器自己的摇杆样式（控制布局没有摇杆样式时使用） */
    private val joystickStyleFile get() = File(PathManager.DIR_FILES, "joystick_style.json")

    /**
     * Falls back to DEFAULT when the file is missing or fails to decode.
     */
    fun loadJoystickStyle() = ObservableJoystickStyleConfig(
        joystickStyleFile.takeIf { it.isFile }?.let { runCatching { GLOBAL_JSON.decodeFromString(JoystickStyleData.serializer(), it.readText()) }.getOrNull() }
            ?: ObservableJoystickStyleConfig.DEFAULT
    )

    fun saveJoystickStyle(config: ObservableJoystickStyleConfig) {
        // Stores the packed config as JoystickStyleData JSON, the form loadJoystickStyle reads
        // back.
        joystickStyleFile.writeText(GLOBAL_JSON.encodeToString(JoystickStyleData.serializer(), config.pack()))
    }
}
