/*
 * The stand-in's third-party authentication server (authlib-injector style Yggdrasil API) with a
 * few users of its own and their session profiles, and the multiplayer node list.
 */
package com.prinetec.zalithlauncher.stubs

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receiveText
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

/** The capes every user of the stand-in owns: id and alias */
private val capes = listOf("c0ffee01" to "Migrator", "c0ffee02" to "Vanilla")

/** A 64×32 cape texture, its front face filled */
private fun capeTexture(): ByteArray {
    val image = java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_ARGB)
    image.createGraphics().apply { color = java.awt.Color(0x3F51B5); fillRect(1, 1, 10, 16) }.dispose()
    return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
}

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
                // A request without clientToken gets a JSON null here, while a Yggdrasil server
                // makes up a client token; the requestUser flag is ignored, so no user object is
                // returned either.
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
            // The reply only echoes a selectedProfile sent in the request, unchecked against the
            // login, and no clientToken is checked; a Yggdrasil server checks both and returns the
            // profile bound to the token.
            HttpStatusCode.OK to buildJsonObject {
                put("accessToken", token)
                put("clientToken", body.str("clientToken"))
                (body as JsonObject)["selectedProfile"]?.let { put("selectedProfile", it) }
            }
        }
    }
    // Each profile as the session server gives it to the game
    users.values.flatMap { it.second }.forEach { name ->
        json["$root/sessionserver/session/minecraft/profile/${profile(name)["id"]!!.jsonPrimitive.content}"] = { profile(name) }
    }
    // The minecraftservices profile of the token's user with its capes; PUT/DELETE capes/active
    val activeCapes = java.util.concurrent.ConcurrentHashMap<String, String>()
    fun capesReply(call: io.ktor.server.application.ApplicationCall, change: ((String) -> Unit)? = null): Pair<HttpStatusCode, JsonElement> {
        val login = tokens[call.request.headers["Authorization"]?.removePrefix("Bearer ")] ?: return forbidden("Invalid token.").copy(first = HttpStatusCode.Unauthorized)
        change?.invoke(login)
        return HttpStatusCode.OK to buildJsonObject {
            // Only the login's first profile is given (Ann for the twins login), with id, name and
            // capes; the real minecraftservices profile also lists skins.
            put("id", profile(users.getValue(login).second.first())["id"]!!.jsonPrimitive.content)
            put("name", users.getValue(login).second.first())
            putJsonArray("capes") {
                capes.forEach { (id, alias) ->
                    add(buildJsonObject { put("id", id); put("state", if (activeCapes[login] == id) "ACTIVE" else "INACTIVE"); put("url", "$baseUrl/auth.stand-in/textures/$id.png"); put("alias", alias) })
                }
            }
        }
    }
    capes.forEach { (id, _) -> files["/auth.stand-in/textures/$id.png"] = capeTexture() }
    val active = "$root/minecraftservices/minecraft/profile/capes/active"
    calls["GET $root/minecraftservices/minecraft/profile"] = { capesReply(it) }
    calls["DELETE $active"] = { capesReply(it) { login -> activeCapes.remove(login) } }
    calls["PUT $active"] = { call ->
        val capeId = kotlinx.serialization.json.Json.parseToJsonElement(call.receiveText()).str("capeId")!!
        capesReply(call) { login -> activeCapes[login] = capeId }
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
