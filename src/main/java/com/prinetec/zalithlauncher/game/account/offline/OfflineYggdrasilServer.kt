package com.prinetec.zalithlauncher.game.account.offline

import com.prinetec.zalithlauncher.game.account.Account
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.account.wardrobe.SkinModelType
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

/**
 * 为离线账号提供角色与皮肤模型的本地 Yggdrasil 服务器（authlib-injector 协议），只在 127.0.0.1 上监听
 */
class OfflineYggdrasilServer(private val accounts: List<Account>) {
    /**
     * A new 2048-bit key is made for every instance, so signatures only verify against the key
     * this instance's root() publishes.
     */
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private var server: EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>? = null

    /** 服务器地址，启动后可用 */
    var url: String? = null
        private set

    /** 以本服务器的私钥签名，SHA1withRSA，Base64 */
    fun sign(data: String): String = Signature.getInstance("SHA1withRSA").run {
        initSign(keyPair.private)
        update(data.toByteArray())
        Base64.getEncoder().encodeToString(sign())
    }

    private val publicKeyPem: String
        get() = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(76, "\n".toByteArray()).encodeToString(keyPair.public.encoded) + "\n-----END PUBLIC KEY-----\n"

    fun root(): String = buildJsonObject {
        putJsonObject("meta") { put("serverName", "Offline"); put("implementationName", "OfflineYggdrasilServer") }
        putJsonArray("skinDomains") { add("127.0.0.1") }
        put("signaturePublickey", publicKeyPem)
    }.toString()

    fun status(): String = buildJsonObject { put("accounts", accounts.size) }.toString()

    /**
     * First account whose username equals name; with duplicate names the earlier account wins, and
     * an unknown name gives null.
     */
    private fun account(name: String?) = accounts.firstOrNull { it.username == name }

    /**
     * Reads the file again on every call; null when the account has no skin file.
     */
    private fun skinOf(account: Account) = AccountsManager.skinFile(account).takeIf { it.isFile }?.readBytes()

    /** 角色信息；textures 属性中写明皮肤模型，[signed] 时带签名 */
    private fun profileOf(account: Account, signer: (String) -> String): JsonObject {
        val textures = buildJsonObject {
            put("timestamp", System.currentTimeMillis())
            put("profileId", account.profileId)
            put("profileName", account.username)
            // 选择了皮肤的账号：皮肤由本服务器提供，Alex 模型带 slim 标记
            putJsonObject("textures") {
                skinOf(account)?.let { skin ->
                    putJsonObject("SKIN") {
                        // Uses the url set by start() and the skin's SHA-1, the same key the
                        // /textures/{hash} route matches.
                        put("url", "$url/textures/${GameInstaller.sha1Of(skin)}")
                        if (account.skinModelType == SkinModelType.ALEX) putJsonObject("metadata") { put("model", "slim") }
                    }
                }
            }
            // Lowercase enum name, for example ALEX gives alex and NONE gives none.
            put("skinModel", account.skinModelType.name.lowercase())
        }.toString()
        // The property value is the Base64 of the textures JSON, and signer signs that Base64 text
        // rather than the raw JSON.
        val value = Base64.getEncoder().encodeToString(textures.toByteArray())
        return buildJsonObject {
            put("id", account.profileId)
            put("name", account.username)
            putJsonArray("properties") {
                add(buildJsonObject { put("name", "textures"); put("value", value); put("signature", signer(value)) })
            }
        }
    }

    fun hasJoined(call: ApplicationCall): String {
        // A missing or unknown username yields an empty string instead of a profile.
        val account = account(call.request.queryParameters["username"]) ?: return ""
        return profileOf(account, ::hasJoinedSigner).toString()
    }

    /** 按名称查询角色，请求体为名称的 JSON 数组 */
    suspend fun profiles(call: ApplicationCall): String {
        // Throws if the body is not a JSON array or an element is not a primitive.
        val names = Json.parseToJsonElement(call.receiveText()).jsonArray.map { it.jsonPrimitive.content }
        return buildJsonArray {
            // Unknown names are dropped, so the result can be shorter than the request; repeated
            // names give repeated entries.
            names.mapNotNull(::account).forEach { add(buildJsonObject { put("id", it.profileId); put("name", it.username) }) }
        }.toString()
    }

    private suspend fun RoutingContext.respondProfile(server: OfflineYggdrasilServer) {
        // The {uuid} segment is compared exactly with profileId, so its form must match the stored
        // id; no match answers 204 with an empty body.
        val account = accounts.firstOrNull { it.profileId == call.parameters["uuid"] }
        if (account == null) call.respondText("", status = HttpStatusCode.NoContent)
        else call.respondText(profileOf(account, server::profileSigner).toString(), ContentType.Application.Json)
    }

    /** 启动服务器并返回其地址 */
    suspend fun start(): String {
        // Port 0 lets the system pick a free port; wait = false returns once the engine has
        // started instead of blocking.
        val engine = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
            routing {
                get("/") { runRootRoute(this) }
                get("/status") { runStatusRoute(this) }
                post("/api/profiles/minecraft") { runProfilesRoute(this) }
                get("/sessionserver/session/minecraft/hasJoined") {
                    runCatched {
                        if (account(call.request.queryParameters["username"]) == null) call.respondText("", status = HttpStatusCode.NoContent)
                        else respondHasJoined(this@OfflineYggdrasilServer)
                    }
                }
                get("/sessionserver/session/minecraft/profile/{uuid}") { runCatched { respondProfile(this@OfflineYggdrasilServer) } }
                get("/textures/{hash}") {
                    // Reads and hashes each account's skin on every request until one matches the
                    // requested hash; no match answers 404.
                    val skin = accounts.firstNotNullOfOrNull { account -> skinOf(account)?.takeIf { GameInstaller.sha1Of(it) == call.parameters["hash"] } }
                    if (skin == null) call.respondText("", status = HttpStatusCode.NotFound) else call.respondBytes(skin, ContentType.Image.PNG)
                }
            }
        }.start(wait = false)
        server = engine
        return "http://127.0.0.1:${engine.engine.getPort()}".also { url = it }
    }

    fun stop() {
        // Stops with no grace period and no timeout; clearing server makes a second stop() do
        // nothing.
        server?.stop(0, 0)
        server = null
    }

    /**
     * The account list is taken once when the server is created; accounts added later are not
     * served by that instance.
     */
    companion object {
        /** 为全部离线账号启动服务器 */
        suspend fun startForLocalAccounts() =
            OfflineYggdrasilServer(AccountsManager.accounts.value.filter { it.accountType == AccountsManager.TYPE_LOCAL }).also { it.start() }
    }
}

/** 执行路由，出错时回复 500 */
suspend fun RoutingContext.runCatched(block: suspend RoutingContext.() -> Unit) {
    // Any failure is sent as a 500 response carrying its message, or the throwable's text when
    // there is no message.
    runCatching { block() }.onFailure {
        call.respondText(it.message ?: it.toString(), status = HttpStatusCode.InternalServerError)
    }
}
