/*
 * Stand-in for the launcher's outside servers, for tests and the start command: one ktor CIO
 * server on 127.0.0.1 (port 0). The launcher sends each request to <baseUrl>/<real host><path>
 * (UrlManager.baseUrlOverride = baseUrl), and this server answers from its own small data: the game
 * version manifest, version files, libraries and assets, mod loader metadata and installers, and
 * the launcher's update feed.
 */
package com.prinetec.zalithlauncher.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.path
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.request.receiveText
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.jar.Attributes
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import java.util.jar.Manifest

class StandInServer : AutoCloseable {
    /** The launcher release the update feed publishes */
    data class LauncherRelease(val versionCode: Long, val versionName: String)

    @Volatile
    var latestLauncherRelease = LauncherRelease(1, "1.0.0")

    /** Paths (without the query) this server answers with 404, e.g. to refuse a file */
    val refusedPaths: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    /** Exit code of the installers it serves; 0 installs */
    @Volatile
    var installerExitCode = 0

    /** How long its installers keep running after writing their version */
    @Volatile
    var installerDelayMillis = 0L

    /** Game versions of the manifest: id, type and release time */
    val gameVersions = listOf(
        Triple("1.20.1", "release", "2023-06-12T13:25:51+00:00"),
        Triple("1.12.2", "release", "2017-09-18T08:39:46+00:00"),
        Triple("23w31a", "snapshot", "2023-08-01T11:03:01+00:00"),
        Triple("b1.7.3", "old_beta", "2011-07-07T22:00:00+00:00")
    )

    internal val files = java.util.concurrent.ConcurrentHashMap<String, ByteArray>()
    internal val json = java.util.concurrent.ConcurrentHashMap<String, (ApplicationCall) -> JsonElement>()

    /** POST handlers: the request body in, a status and a JSON reply out */
    internal val posts = java.util.concurrent.ConcurrentHashMap<String, (JsonElement) -> Pair<HttpStatusCode, JsonElement>>()
    /** Logs uploaded to the log sharing API, by id */
    val sharedLogs = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** Other handlers by "METHOD path": the call in, a status and a JSON reply out */
    internal val calls = java.util.concurrent.ConcurrentHashMap<String, suspend (ApplicationCall) -> Pair<HttpStatusCode, JsonElement>>()
    private val installerPaths = java.util.concurrent.ConcurrentHashMap<String, Triple<String, String, String>>()

    private val server = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
        routing {
            get("/{path...}") {
                val path = call.request.path()
                when {
                    path in refusedPaths -> call.respondText("refused", status = HttpStatusCode.NotFound)
                    fileAt(path) != null -> call.respondBytes(fileAt(path)!!, ContentType.Application.OctetStream)
                    calls.containsKey("GET $path") -> respondCall(call)
                    json.containsKey(path) -> call.respondText(json.getValue(path)(call).toString(), ContentType.Application.Json)
                    else -> call.respondText("not found", status = HttpStatusCode.NotFound)
                }
            }
            put("/{path...}") { respondCall(call) }
            delete("/{path...}") { respondCall(call) }
            post("/{path...}") {
                val handler = posts[call.request.path()]
                if (calls.containsKey("POST ${call.request.path()}")) {
                    respondCall(call)
                } else if (handler == null) {
                    call.respondText("not found", status = HttpStatusCode.NotFound)
                } else {
                    val (status, reply) = handler(kotlinx.serialization.json.Json.parseToJsonElement(call.receiveText()))
                    call.respondText(reply.toString(), ContentType.Application.Json, status)
                }
            }
        }
    }.start(wait = false)

    val baseUrl: String = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }

    private suspend fun respondCall(call: ApplicationCall) {
        val handler = calls["${call.request.local.method.value} ${call.request.path()}"]
        if (handler == null) {
            call.respondText("not found", status = HttpStatusCode.NotFound)
        } else {
            val (status, reply) = handler(call)
            call.respondText(reply.toString(), ContentType.Application.Json, status)
        }
    }

    internal fun sha1(bytes: ByteArray) = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }

    internal fun jar(vararg entries: Pair<String, ByteArray>, manifest: Manifest = Manifest()): ByteArray {
        manifest.mainAttributes.putIfAbsent(Attributes.Name.MANIFEST_VERSION, "1.0")
        val out = ByteArrayOutputStream()
        JarOutputStream(out, manifest).use { jar ->
            entries.forEach { (name, bytes) ->
                jar.putNextEntry(JarEntry(name))
                jar.write(bytes)
                jar.closeEntry()
            }
        }
        return out.toByteArray()
    }

    /** An installer jar: the StandInInstaller class, told by its manifest what to install */
    private fun installerJar(versionId: String, mainClass: String, library: String): ByteArray {
        val className = StandInInstaller::class.java.name.replace('.', '/') + ".class"
        val classBytes = StandInInstaller::class.java.classLoader!!.getResourceAsStream(className)!!.readBytes()
        val manifest = Manifest().apply {
            mainAttributes[Attributes.Name.MAIN_CLASS] = StandInInstaller::class.java.name
            mainAttributes.putValue("Exit-Code", installerExitCode.toString())
            mainAttributes.putValue("Delay-Millis", installerDelayMillis.toString())
            mainAttributes.putValue("Installed-Version-Id", versionId)
            mainAttributes.putValue("Loader-Main-Class", mainClass)
            mainAttributes.putValue("Loader-Library", library)
        }
        return jar(className to classBytes, manifest = manifest)
    }

    internal fun query(call: ApplicationCall, name: String): List<String> =
        call.request.queryParameters[name]?.let { kotlinx.serialization.json.Json.parseToJsonElement(it).jsonArray.map { e -> e.jsonPrimitive.content } }.orEmpty()

    init {
        json["/update.prinetec.com/zalithlauncher/latest.json"] = {
            val release = latestLauncherRelease
            buildJsonObject {
                put("versionCode", release.versionCode)
                put("versionName", release.versionName)
                put("downloadUrl", "$baseUrl/update.prinetec.com/zalithlauncher/${release.versionName}.apk")
            }
        }
        addGame()
        addLoaders()
        addPlatforms()
        addAuthServer()
        addLogShare()
    }

    private fun addGame() {
        val library = jar("lib/stand-in.txt" to "library".toByteArray())
        files["/libraries.minecraft.net/com/example/stand-in-lib/1.0/stand-in-lib-1.0.jar"] = library
        val assets = mapOf("minecraft/lang/en_us.json" to "{\"menu.game\":\"Game Menu\"}".toByteArray(), "icons/icon_16x16.png" to byteArrayOf(1, 2, 3, 4))
        val index = buildJsonObject {
            putJsonObject("objects") {
                assets.forEach { (name, bytes) ->
                    val hash = sha1(bytes)
                    files["/resources.download.minecraft.net/${hash.take(2)}/$hash"] = bytes
                    putJsonObject(name) { put("hash", hash); put("size", bytes.size) }
                }
            }
        }.toString().toByteArray()
        // Real asset index and version file urls carry the file's SHA-1 as a folder
        // (packages/<sha1>/5.json); these paths leave it out.
        files["/piston-meta.mojang.com/v1/packages/assets/5.json"] = index

        val manifest = buildJsonObject {
            // The manifest has only the versions array, without the latest release and snapshot
            // entries of the real manifest, and each entry lacks the real sha1 and time fields.
            putJsonArray("versions") {
                gameVersions.forEach { (id, type, time) ->
                    val gameClass = StandInGame::class.java.name.replace('.', '/') + ".class"
                    val client = jar("version.txt" to id.toByteArray(), gameClass to StandInGame::class.java.classLoader!!.getResourceAsStream(gameClass)!!.readBytes())
                    files["/piston-data.mojang.com/v1/objects/$id/client.jar"] = client
                    // The version file has no launch arguments (neither arguments nor
                    // minecraftArguments) and no assets or javaVersion field, unlike the real
                    // version files.
                    val versionJson = buildJsonObject {
                        put("id", id)
                        put("type", type)
                        put("mainClass", StandInGame::class.java.name)
                        putJsonObject("downloads") {
                            // Real client.jar urls are keyed by the file's SHA-1
                            // (objects/<sha1>/client.jar); here the version id takes that place.
                            putJsonObject("client") { put("url", "$baseUrl/piston-data.mojang.com/v1/objects/$id/client.jar"); put("sha1", sha1(client)); put("size", client.size) }
                        }
                        putJsonArray("libraries") {
                            add(buildJsonObject {
                                put("name", "com.example:stand-in-lib:1.0")
                                putJsonObject("downloads") {
                                    putJsonObject("artifact") {
                                        put("path", "com/example/stand-in-lib/1.0/stand-in-lib-1.0.jar")
                                        put("url", "$baseUrl/libraries.minecraft.net/com/example/stand-in-lib/1.0/stand-in-lib-1.0.jar")
                                        put("sha1", sha1(library))
                                    }
                                }
                            })
                        }
                        putJsonObject("assetIndex") { put("id", "5"); put("url", "$baseUrl/piston-meta.mojang.com/v1/packages/assets/5.json"); put("sha1", sha1(index)) }
                    }
                    files["/piston-meta.mojang.com/v1/packages/$id.json"] = versionJson.toString().toByteArray()
                    add(buildJsonObject {
                        put("id", id); put("type", type); put("releaseTime", time)
                        put("url", "$baseUrl/piston-meta.mojang.com/v1/packages/$id.json")
                    })
                }
            }
        }
        json["/piston-meta.mojang.com/mc/game/version_manifest_v2.json"] = { manifest }
    }

    private fun addLoaders() {
        val loaderJar = jar("loader.txt" to "loader".toByteArray())
        // Fabric-like metadata: loader lists and profiles, with their libraries in a maven repository
        listOf(
            Triple("meta.fabricmc.net/v2", "maven.fabricmc.net", listOf("1.20.1", "23w31a")),
            Triple("meta.legacyfabric.net/v2", "repo.legacyfabric.net", listOf("1.12.2", "b1.7.3")),
            Triple("meta.quiltmc.org/v3", "maven.quiltmc.org", listOf("1.20.1"))
        ).forEach { (meta, maven, supported) ->
            val loaderVersions = listOf("0.16.9" to true, "0.17.0-beta.1" to false)
            gameVersions.forEach { (mc, _, _) ->
                val list = if (mc in supported) loaderVersions else emptyList()
                // Each entry holds only loader, without the intermediary and launcherMeta objects
                // Fabric's meta returns.
                json["/$meta/versions/loader/$mc"] = {
                    buildJsonArray { list.forEach { (v, stable) -> add(buildJsonObject { putJsonObject("loader") { put("version", v); put("stable", stable) } }) } }
                }
                list.forEach { (v, _) ->
                    json["/$meta/versions/loader/$mc/$v/profile/json"] = {
                        buildJsonObject {
                            // Quilt's and Legacy Fabric's metas get the same Fabric profile: a
                            // fabric-loader id, the Fabric main class and library, and no
                            // intermediary library; Quilt's real meta names quilt-loader and its
                            // own main class.
                            put("id", "fabric-loader-$v-$mc")
                            put("inheritsFrom", mc)
                            put("mainClass", "net.fabricmc.loader.impl.launch.knot.KnotClient")
                            putJsonArray("libraries") { add(buildJsonObject { put("name", "net.fabricmc:fabric-loader:$v"); put("url", "$baseUrl/$maven/") }) }
                        }
                    }
                    files["/$maven/net/fabricmc/fabric-loader/$v/fabric-loader-$v.jar"] = loaderJar
                }
            }
        }
        // Modrinth: the loaders' API mods, filtered by game version
        listOf("fabric-api" to "1.20.1", "legacy-fabric-api" to "1.12.2", "qsl" to "1.20.1").forEach { (slug, mc) ->
            val fileName = "$slug-1.0.0+$mc.jar"
            files["/cdn.modrinth.com/data/$slug/versions/1.0.0/$fileName"] = jar("fabric.mod.json" to "{\"id\":\"$slug\"}".toByteArray())
            json["/api.modrinth.com/v2/project/$slug/version"] = { call ->
                buildJsonArray {
                    // Without a game_versions parameter the list is empty, while Modrinth then
                    // returns every version; the loaders filter is ignored.
                    if (mc in query(call, "game_versions")) add(buildJsonObject {
                        put("name", "$slug 1.0.0"); put("version_number", "1.0.0+$mc")
                        putJsonArray("files") { add(buildJsonObject { put("url", "$baseUrl/cdn.modrinth.com/data/$slug/versions/1.0.0/$fileName"); put("filename", fileName); put("primary", true) }) }
                    })
                }
            }
        }
        // Forge and OptiFine lists (BMCLAPI), installers on their hosts
        val forge = "47.2.0"
        json["/bmclapi2.bangbang93.com/forge/minecraft/1.20.1"] = {
            buildJsonArray { add(buildJsonObject { put("version", forge); put("mcversion", "1.20.1"); put("modified", "2023-09-27T12:00:00.000Z") }) }
        }
        json["/bmclapi2.bangbang93.com/optifine/versionList"] = {
            buildJsonArray { add(buildJsonObject { put("mcversion", "1.20.1"); put("type", "HD_U"); put("patch", "I6"); put("filename", "OptiFine_1.20.1_HD_U_I6.jar"); put("forge", "Forge 47.1.0") }) }
        }
        json["/maven.neoforged.net/api/maven/versions/releases/net/neoforged/neoforge"] = {
            buildJsonObject { put("isSnapshot", false); putJsonArray("versions") { add(JsonPrimitive("21.1.77")) } }
        }
        json["/api.github.com/repos/CleanroomMC/Cleanroom/releases"] = {
            buildJsonArray {
                add(buildJsonObject {
                    put("tag_name", "0.2.4-alpha"); put("prerelease", true)
                    putJsonArray("assets") { add(buildJsonObject { put("name", "cleanroom-0.2.4-alpha-installer.jar"); put("browser_download_url", "$baseUrl/github.com/CleanroomMC/Cleanroom/releases/download/0.2.4-alpha/cleanroom-0.2.4-alpha-installer.jar") }) }
                })
            }
        }
        installer("/maven.minecraftforge.net/net/minecraftforge/forge/1.20.1-$forge/forge-1.20.1-$forge-installer.jar", "1.20.1-forge-$forge", "cpw.mods.bootstraplauncher.BootstrapLauncher", "net.minecraftforge:forge:1.20.1-$forge")
        installer("/bmclapi2.bangbang93.com/optifine/1.20.1/HD_U/I6", "1.20.1-OptiFine_HD_U_I6", "net.minecraft.launchwrapper.Launch", "optifine:OptiFine:1.20.1_HD_U_I6")
        installer("/github.com/CleanroomMC/Cleanroom/releases/download/0.2.4-alpha/cleanroom-0.2.4-alpha-installer.jar", "cleanroom-0.2.4-alpha", "top.outlands.foundation.boot.Foundation", "com.cleanroommc:cleanroom:0.2.4-alpha")
    }

    /** Installers are built on request, so that a changed [installerExitCode] takes effect */
    private fun installer(path: String, versionId: String, mainClass: String, library: String) {
        installerPaths[path] = Triple(versionId, mainClass, library)
    }

    /** Bytes of the file at [path], built now for installers */
    fun fileAt(path: String): ByteArray? = files[path] ?: installerPaths[path]?.let { (id, main, lib) -> installerJar(id, main, lib) }

    override fun close() {
        server.stop(0, 0)
    }
}
