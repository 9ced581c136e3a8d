/*
 * The stand-in's third-party authentication server (authlib-injector style Yggdrasil API) with a
 * few users of its own, and the multiplayer node list.
 */
package com.prinetec.zalithlauncher.stubs

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.util.UUID

/** Where the stand-in auth server's API lives, to be entered as the server URL */
val StandInServer.authServerUrl get() = "$baseUrl/auth.stand-in/api/yggdrasil"

/** login → password and the profiles of that user */
private val users = mapOf(
    "alex@example.org" to ("secret" to listOf("Alex")),
    "twins@example.org" to ("secret" to listOf("Ann", "Ben"))
)

internal fun StandInServer.addAuthServer() {
    val root = "/auth.stand-in/api/yggdrasil"
    val tokens = java.util.concurrent.ConcurrentHashMap<String, String>()
    fun profile(name: String) = buildJsonObject { put("id", UUID.nameUUIDFromBytes(name.toByteArray()).toString().replace("-", "")); put("name", name) }
    fun forbidden(message: String): Pair<HttpStatusCode, JsonElement> =
        HttpStatusCode.Forbidden to buildJsonObject { put("error", "ForbiddenOperationException"); put("errorMessage", message) }
    fun JsonElement.str(key: String) = (this as JsonObject)[key]?.jsonPrimitive?.contentOrNull

    json[root] = {
        buildJsonObject {
            putJsonObject("meta") { put("serverName", "Stand-in Auth"); putJsonObject("links") { put("register", "$baseUrl/auth.stand-in/register") } }
            putJsonArray("skinDomains") {}
            put("signaturePublickey", "")
        }
    }
    posts["$root/authserver/authenticate"] = { body ->
        val user = users[body.str("username")]
        if (user == null || user.first != body.str("password")) {
            forbidden("Invalid credentials. Invalid username or password.")
        } else {
            val token = UUID.randomUUID().toString()
            tokens[token] = body.str("username")!!
            HttpStatusCode.OK to buildJsonObject {
                put("accessToken", token)
                put("clientToken", body.str("clientToken"))
                putJsonArray("availableProfiles") { user.second.forEach { add(profile(it)) } }
                user.second.singleOrNull()?.let { put("selectedProfile", profile(it)) }
            }
        }
    }
    posts["$root/authserver/refresh"] = { body ->
        val login = tokens.remove(body.str("accessToken"))
        if (login == null) {
            forbidden("Invalid token.")
        } else {
            val token = UUID.randomUUID().toString()
            tokens[token] = login
            HttpStatusCode.OK to buildJsonObject {
                put("accessToken", token)
                put("clientToken", body.str("clientToken"))
                (body as JsonObject)["selectedProfile"]?.let { put("selectedProfile", it) }
            }
        }
    }
    json["/terracotta.prinetec.com/nodes.json"] = {
        buildJsonArray {
            add(buildJsonObject { put("url", "https://node-eu.stand-in.example"); put("region", "EU") })
            add(buildJsonObject { put("url", "https://bad node.stand-in.example"); put("region", "AS") })
            add(buildJsonObject { put("region", "US") })
            add(buildJsonObject { put("url", "https://node-na.stand-in.example"); put("region", "NA") })
        }
    }
}
