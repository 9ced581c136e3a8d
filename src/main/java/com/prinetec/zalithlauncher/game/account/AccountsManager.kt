/*
 * Keeps the launcher's accounts, auth servers and current account in Compose state backed by the
 * Room database. init must run before any call that touches the database. Each write goes to a DAO
 * and then calls reload, which rereads both tables and recomputes the current account from the
 * saved setting; the lists are assigned only there. Login on an auth server uses its authenticate
 * and refresh endpoints and may pause with a PendingLogin until a profile is chosen. Skins and
 * capes are kept as files.
 */
package com.prinetec.zalithlauncher.game.account

import android.graphics.BitmapFactory
import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.prinetec.zalithlauncher.database.AppDatabase
import com.prinetec.zalithlauncher.game.account.auth_server.ResponseException
import com.prinetec.zalithlauncher.game.account.auth_server.data.AuthServer
import com.prinetec.zalithlauncher.game.account.auth_server.getAuthServeInfo
import com.prinetec.zalithlauncher.game.account.auth_server.models.AuthRequest
import com.prinetec.zalithlauncher.game.account.wardrobe.EmptyCape
import com.prinetec.zalithlauncher.game.download.assets.downloadBytes
import com.prinetec.zalithlauncher.game.account.wardrobe.SkinModelType
import com.prinetec.zalithlauncher.game.account.yggdrasil.PlayerProfile
import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import com.prinetec.zalithlauncher.path.PathManager
import com.prinetec.zalithlauncher.setting.AllSettings
import com.prinetec.zalithlauncher.utils.network.httpPostJson
import com.prinetec.zalithlauncher.utils.network.safeBodyAsText
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * 管理账号、第三方认证服务器与当前账号
 */
object AccountsManager {
    /**
     * The accountType of offline accounts; auth-server accounts store the server name there
     * instead.
     */
    const val TYPE_LOCAL = "local"

    /**
     * Set by init; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var database: AppDatabase

    private val _accounts = mutableStateOf<List<Account>>(emptyList())
    val accounts: State<List<Account>> = _accounts

    private val _authServers = mutableStateOf<List<AuthServer>>(emptyList())
    val authServers: State<List<AuthServer>> = _authServers

    private val _currentAccount = mutableStateOf<Account?>(null)
    val currentAccount: State<Account?> = _currentAccount

    /** 认证服务器提供的一个角色 */
    data class Profile(val id: String, val name: String)

    /** 登录成功但服务器提供了多个角色，等待选择 */
    data class PendingLogin(val server: AuthServer, val login: String, val accessToken: String, val clientToken: String, val profiles: List<Profile>)

    fun init(context: Context) {
        database = AppDatabase.getInstance(context)
    }

    /** 读取的序号：先开始的读取晚于后开始的完成时（如启动时的读取），不覆盖较新的结果 */
    private var reloads = 0

    suspend fun reload() {
        // Each call takes a new number. If another reload starts while this one is reading, this
        // result is dropped. For example, reload 1 starts, then reload 2 starts and finishes; when
        // reload 1 finishes, 1 != 2, so its older data is discarded.
        val reload = ++reloads
        val accounts = database.accountDao().getAllAccounts().sortedBy { it.username }
        val servers = database.authServerDao().getAllServers()
        if (reload != reloads) return
        _accounts.value = accounts
        _authServers.value = servers
        // Uses the saved current id. If that id matches no account, the first account by username
        // becomes current, or null when there are none; this fallback is not written back to
        // settings.
        _currentAccount.value = accounts.firstOrNull { it.uniqueUUID == AllSettings.currentAccount.state } ?: accounts.firstOrNull()
    }

    fun setCurrent(account: Account) {
        // Persists the choice first so later reloads keep the same account.
        AllSettings.currentAccount.save(account.uniqueUUID)
        _currentAccount.value = account
    }

    private suspend fun save(account: Account) {
        database.accountDao().saveAccount(account)
        // While no account is current, the saved account becomes the stored current one, and the
        // reload below then selects it.
        if (_currentAccount.value == null) AllSettings.currentAccount.save(account.uniqueUUID)
        reload()
    }

    /** 离线账号的名称：3 到 16 个字母、数字或下划线 */
    fun isLocalNameValid(name: String) = Regex("[A-Za-z0-9_]{3,16}").matches(name)

    /** 离线账号的 UUID 由名称决定 */
    fun offlineUUID(name: String): String = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray()).toString().replace("-", "")

    suspend fun addLocalAccount(name: String) {
        require(isLocalNameValid(name))
        // uniqueUUID is random, but profileId comes from offlineUUID, a name-based UUID without
        // dashes. Adding the same name twice therefore gives two accounts that share one
        // profileId.
        save(Account(uniqueUUID = UUID.randomUUID().toString(), username = name, profileId = offlineUUID(name), accountType = TYPE_LOCAL, skinModelType = SkinModelType.STEVE))
    }

    suspend fun delete(account: Account) {
        database.accountDao().deleteAccount(account)
        // When the current account is deleted, the saved id is cleared, and reload then falls back
        // to the first account left.
        if (AllSettings.currentAccount.state == account.uniqueUUID) AllSettings.currentAccount.save("")
        reload()
    }

    /**
     * Saves a changed copy, which replaces the row with the same uniqueUUID. The state updates
     * through reload, not through the object passed in.
     */
    suspend fun setSkinModel(account: Account, model: SkinModelType) = save(account.copy(skinModelType = model))

    /** 读取服务器信息并保存服务器 */
    suspend fun addAuthServer(url: String) {
        // Whitespace and trailing slashes are removed so the base URL can be joined directly with
        // paths such as /authserver/authenticate.
        val base = url.trim().trimEnd('/')
        // A null info reply is reported as IOException, and nothing is saved.
        val info = getAuthServeInfo(base) ?: throw IOException("No server at $base")
        // The name and register link come from the meta object; without serverName, the base URL
        // is used as the name.
        val meta = GLOBAL_JSON.parseToJsonElement(info).jsonObject["meta"]?.jsonObject
        val name = meta?.get("serverName")?.jsonPrimitive?.contentOrNull ?: base
        val register = meta?.get("links")?.jsonObject?.get("register")?.jsonPrimitive?.contentOrNull
        database.authServerDao().saveServer(AuthServer(base, name, register))
        reload()
    }

    suspend fun deleteAuthServer(server: AuthServer) {
        database.authServerDao().deleteServer(server)
        reload()
    }

    /** 错误回复 {"error","errorMessage"} 变为 [ResponseException] */
    private fun JsonObject.orThrow(): JsonObject = apply {
        get("error")?.let { throw ResponseException(get("errorMessage")?.jsonPrimitive?.contentOrNull ?: it.jsonPrimitive.content) }
    }

    /**
     * Returns null when the key is missing or its value is not an object, such as a JSON null
     * selectedProfile. Inside an object, id and name are required.
     */
    private fun JsonObject.profile(key: String) = get(key)?.takeIf { it is JsonObject }?.jsonObject?.let {
        Profile(it["id"]!!.jsonPrimitive.content, it["name"]!!.jsonPrimitive.content)
    }

    /**
     * 在认证服务器上登录；只有一个角色或服务器已选定角色时直接添加账号并返回 null，
     * 否则返回待选择角色的登录
     */
    suspend fun login(server: AuthServer, login: String, password: String): PendingLogin? {
        // Sends a fresh random client token without dashes. orThrow turns an error reply into
        // ResponseException before any token is read.
        val reply = withContext(Dispatchers.IO) {
            httpPostJson<JsonObject>(
                "${server.baseUrl}/authserver/authenticate",
                body = AuthRequest(AuthRequest.Agent("Minecraft", 1), login, password, UUID.randomUUID().toString().replace("-", ""), true)
            )
        }.orThrow()
        val accessToken = reply["accessToken"]!!.jsonPrimitive.content
        val clientToken = reply["clientToken"]!!.jsonPrimitive.content
        // A missing availableProfiles counts as an empty list.
        val profiles = reply["availableProfiles"]?.jsonArray.orEmpty().map { element ->
            element.jsonObject.let { Profile(it["id"]!!.jsonPrimitive.content, it["name"]!!.jsonPrimitive.content) }
        }
        // A profile selected by the server comes first; otherwise a single available profile is
        // taken. With two profiles and no selection, a PendingLogin is returned; with no profiles
        // and no selection, the call throws.
        val selected = reply.profile("selectedProfile") ?: profiles.singleOrNull()
        val pending = PendingLogin(server, login, accessToken, clientToken, profiles)
        if (selected == null) {
            if (profiles.isEmpty()) throw ResponseException("No profile")
            return pending
        }
        // Refresh is needed only when the server did not select the profile itself, so that the
        // token gets bound to the profile taken here.
        chooseProfile(pending, selected, refreshNeeded = reply.profile("selectedProfile") == null)
        return null
    }

    /** 选定角色；令牌尚未绑定角色时经 refresh 绑定 */
    suspend fun chooseProfile(pending: PendingLogin, profile: Profile, refreshNeeded: Boolean = true) {
        // A refresh swaps in a new access token while the client token from the login is kept; the
        // account gets a new random uniqueUUID.
        val accessToken = if (refreshNeeded) refreshToken(pending.server.baseUrl, pending.accessToken, pending.clientToken, profile) else pending.accessToken
        save(
            Account(
                uniqueUUID = UUID.randomUUID().toString(), accessToken = accessToken, clientToken = pending.clientToken,
                username = profile.name, profileId = profile.id, otherBaseUrl = pending.server.baseUrl,
                otherAccount = pending.login, accountType = pending.server.serverName, skinModelType = SkinModelType.STEVE
            )
        )
    }

    /**
     * Posts the refresh body and returns the new accessToken. An error reply throws
     * ResponseException, and a reply without accessToken throws NullPointerException.
     */
    private suspend fun refreshToken(baseUrl: String, accessToken: String, clientToken: String, profile: Profile?): String = withContext(Dispatchers.IO) {
        httpPostJson<JsonObject>(
            "$baseUrl/authserver/refresh",
            body = buildJsonObject {
                put("accessToken", accessToken)
                put("clientToken", clientToken)
                put("requestUser", true)
                // selectedProfile is sent only when a profile is given; refresh(account) passes
                // none.
                profile?.let { putJsonObject("selectedProfile") { put("id", it.id); put("name", it.name) } }
            }.toString()
        )
    }.orThrow()["accessToken"]!!.jsonPrimitive.content

    /** 刷新认证服务器账号的令牌；离线账号无需刷新 */
    suspend fun refresh(account: Account) {
        // Accounts without otherBaseUrl, such as those from addLocalAccount, return without any
        // request.
        val baseUrl = account.otherBaseUrl ?: return
        save(account.copy(accessToken = refreshToken(baseUrl, account.accessToken, account.clientToken, null)))
    }

    /** 认证服务器把 minecraftservices 接口放在其 API 地址下 */
    private fun servicesProfileUrl(account: Account) = "${account.otherBaseUrl}/minecraftservices/minecraft/profile"

    /** 离线账号选择的皮肤 */
    fun skinFile(account: Account) = File(PathManager.DIR_FILES, "skins/${account.uniqueUUID}.png")

    /** 保存离线账号的皮肤（替换已有的）；不是 64×64 或 64×32 的 PNG 时不保存，返回 false */
    suspend fun saveSkin(account: Account, png: ByteArray): Boolean = withContext(Dispatchers.IO) {
        // A bounds-only decode reads the type and size without building a bitmap.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(png, 0, png.size, options)
        // Rejects anything that is not a PNG, a width other than 64, or a height other than 32 or
        // 64; for example, a 64×128 PNG fails the height check.
        if (options.outMimeType != "image/png" || options.outWidth != 64 || options.outHeight !in listOf(32, 64)) return@withContext false
        skinFile(account).apply { parentFile?.mkdirs() }.writeBytes(png)
        // The file is replaced at the same path, so bumping this counter is what lets composables
        // that read skinChanges redraw avatars.
        skinChanges.intValue++
        true
    }

    /** 皮肤换过的次数，头像随它刷新 */
    val skinChanges = mutableIntStateOf(0)

    /** 披风图像的本地缓存 */
    fun capeFile(cape: PlayerProfile.Cape) = File(PathManager.DIR_CACHE, "capes/${cape.id}.png")

    private suspend fun HttpResponse.profileReply(): PlayerProfile {
        // The body is parsed before the status check so error replies can supply errorMessage;
        // without it, the status text is used.
        val reply = GLOBAL_JSON.parseToJsonElement(safeBodyAsText()).jsonObject
        if (!status.isSuccess()) throw ResponseException(reply["errorMessage"]?.jsonPrimitive?.contentOrNull ?: status.toString())
        return PlayerProfile(
            reply["id"]!!.jsonPrimitive.content, reply["name"]!!.jsonPrimitive.content,
            reply["capes"]?.jsonArray.orEmpty().map { element ->
                element.jsonObject.let { PlayerProfile.Cape(it["id"]!!.jsonPrimitive.content, it["state"]!!.jsonPrimitive.content, it["url"]!!.jsonPrimitive.content, it["alias"]?.jsonPrimitive?.contentOrNull) }
            }
        )
    }

    /** 读取账号的全部披风，并缓存尚未缓存的披风图像 */
    suspend fun fetchCapes(account: Account): List<PlayerProfile.Cape> = withContext(Dispatchers.IO) {
        // The request authenticates with the account's access token as a bearer token.
        val profile = GLOBAL_CLIENT.get(servicesProfileUrl(account)) { bearerAuth(account.accessToken) }.profileReply()
        profile.capes.onEach { cape ->
            val file = capeFile(cape)
            // The cache is keyed by cape id, so an image is downloaded only when no file exists
            // for that id. onEach returns the full cape list either way.
            if (!file.exists()) {
                file.parentFile!!.mkdirs()
                file.writeBytes(downloadBytes(cape.url))
            }
        }
    }

    /** 穿上披风；[EmptyCape] 表示不穿披风。返回服务器上此后的披风 */
    suspend fun applyCape(account: Account, cape: PlayerProfile.Cape): List<PlayerProfile.Cape> = withContext(Dispatchers.IO) {
        val url = "${servicesProfileUrl(account)}/capes/active"
        // The EmptyCape sentinel is compared by equality and sends DELETE to remove the active
        // cape; any other cape is PUT by id as JSON. Both replies go through profileReply, so a
        // failure throws ResponseException.
        if (cape == EmptyCape) {
            GLOBAL_CLIENT.delete(url) { bearerAuth(account.accessToken) }
        } else {
            GLOBAL_CLIENT.put(url) {
                bearerAuth(account.accessToken)
                contentType(ContentType.Application.Json)
                setBody(buildJsonObject { put("capeId", cape.id) }.toString())
            }
        }.profileReply().capes
    }
}
