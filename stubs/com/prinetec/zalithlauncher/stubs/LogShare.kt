/*
 * The stand-in's log sharing API (mclo.gs style): a form POST with the field content stores the
 * log and replies with its id and view url; an empty log is refused with success false. The
 * mirror (api.logshare.cn) answers the same way.
 */
package com.prinetec.zalithlauncher.stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveParameters
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal fun StandInServer.addLogShare() {
    val upload: suspend (io.ktor.server.application.ApplicationCall) -> Pair<HttpStatusCode, kotlinx.serialization.json.JsonElement> = { call ->
        val content = call.receiveParameters()["content"]
        HttpStatusCode.OK to buildJsonObject {
            if (content.isNullOrEmpty()) {
                put("success", false)
                put("error", "Required POST argument 'content' is empty.")
            } else {
                val id = Integer.toHexString(content.hashCode())
                sharedLogs[id] = content
                put("success", true)
                put("id", id)
                put("url", "$baseUrl/mclo.gs/$id")
            }
        }
    }
    calls["POST /api.mclo.gs/1/log"] = upload
    calls["POST /api.logshare.cn/1/log"] = upload
}
