/*
 * Stand-in for the launcher's outside servers, for tests and the start command: one ktor CIO
 * server on 127.0.0.1 (port 0) that answers the paths the launcher asks for. Point the launcher at
 * it with UrlManager.baseUrlOverride = baseUrl.
 */
package com.prinetec.zalithlauncher.stubs

import io.ktor.http.ContentType
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class StandInServer : AutoCloseable {
    /** The launcher release the update feed publishes */
    data class LauncherRelease(val versionCode: Long, val versionName: String)

    @Volatile
    var latestLauncherRelease = LauncherRelease(1, "1.0.0")

    private val server = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
        routing {
            get("/zalithlauncher/latest.json") {
                val release = latestLauncherRelease
                val json = buildJsonObject {
                    put("versionCode", release.versionCode)
                    put("versionName", release.versionName)
                    put("downloadUrl", "http://127.0.0.1/zalithlauncher/${release.versionName}.apk")
                }
                call.respondText(json.toString(), ContentType.Application.Json)
            }
        }
    }.start(wait = false)

    val baseUrl: String = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }

    override fun close() {
        server.stop(0, 0)
    }
}
