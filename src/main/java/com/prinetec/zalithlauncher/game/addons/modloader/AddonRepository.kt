/*
 * Fetches the loader, OptiFine and companion mod versions available for one game version from
 * BMCLAPI, the Forge and NeoForge Mavens, the Fabric-like meta services, Modrinth and GitHub. Each
 * JSON entry becomes a version object carrying its download or profile URL. All requests go
 * through GLOBAL_CLIENT; a missing required field makes its `!!` throw, which fails the whole
 * call.
 */
package com.prinetec.zalithlauncher.game.addons.modloader

import com.prinetec.zalithlauncher.game.addons.modloader.cleanroom.CleanroomVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.FabricLikeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.fabric.FabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.legacyfabric.LegacyFabricVersion
import com.prinetec.zalithlauncher.game.addons.modloader.fabriclike.quilt.QuiltVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.forge.ForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.forgelike.neoforge.NeoForgeVersion
import com.prinetec.zalithlauncher.game.addons.modloader.modlike.ModVersion
import com.prinetec.zalithlauncher.game.addons.modloader.optifine.OptiFineVersion
import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.UrlManager
import com.prinetec.zalithlauncher.path.UrlManager.url
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/*
 * 读取各加载器在某个游戏版本上可用的版本，最新的在前
 */

private fun JsonObject.string(key: String) = get(key)?.jsonPrimitive?.contentOrNull

/**
 * Reads the whole response as one JSON array; block can add request parameters.
 */
private suspend fun getArray(address: String, block: io.ktor.client.request.HttpRequestBuilder.() -> Unit = {}): JsonArray =
    GLOBAL_CLIENT.get(address, block).body()

/**
 * Entries for other game versions are dropped, then the list is reversed from the order BMCLAPI
 * returns it.
 */
suspend fun fetchOptiFineVersions(mcVersion: String): List<OptiFineVersion> =
    getArray(url(UrlManager.BMCLAPI, "/optifine/versionList")).map { it.jsonObject }
        .filter { it.string("mcversion") == mcVersion }
        .map {
            val type = it.string("type")!!
            val patch = it.string("patch")!!
            // Type HD_U with patch H9 gives HD Ultra H9, and any remaining underscores become
            // spaces; a blank forge value becomes null.
            OptiFineVersion(
                displayName = "${type.replace("HD_U", "HD Ultra")} $patch".replace('_', ' '),
                inherit = mcVersion,
                fileName = it.string("filename")!!,
                forgeVersion = it.string("forge")?.takeIf { forge -> forge.isNotBlank() },
                downloadUrl = url(UrlManager.BMCLAPI, "/optifine/$mcVersion/$type/$patch")
            )
        }.reversed()

/**
 * Sorted by the modified text compared as strings, so the order is chronological only if the times
 * share one sortable format; entries without modified sort last.
 */
suspend fun fetchForgeVersions(mcVersion: String): List<ForgeVersion> =
    getArray(url(UrlManager.BMCLAPI, "/forge/minecraft/$mcVersion")).map { it.jsonObject }
        .map {
            // Game 1.20.1 with version 47.2.0 gives forge-1.20.1-47.2.0-installer.jar under
            // net/minecraftforge/forge/1.20.1-47.2.0.
            val version = it.string("version")!!
            ForgeVersion(
                versionName = version,
                inherit = mcVersion,
                releaseTime = it.string("modified").orEmpty(),
                installerUrl = url(UrlManager.FORGE_MAVEN, "/net/minecraftforge/forge/$mcVersion-$version/forge-$mcVersion-$version-installer.jar")
            )
        }.sortedByDescending { it.releaseTime }

/** NeoForge 的版本号省略游戏版本开头的 1.，例如 1.20.4 对应 20.4.x，1.21 对应 21.0.x */
fun neoForgePrefixOf(mcVersion: String): String {
    // The trailing dot keeps prefix 20.4. from also matching a 20.40 line; a version not starting
    // with 1., such as 24w14a, gives 24w14a.0.
    val parts = mcVersion.removePrefix("1.").split('.')
    return "${parts[0]}.${parts.getOrElse(1) { "0" }}."
}

suspend fun fetchNeoForgeVersions(mcVersion: String): List<NeoForgeVersion> {
    // The Maven API answers an object whose versions array lists every NeoForge release; a missing
    // array throws.
    val all = GLOBAL_CLIENT.get(url(UrlManager.NEOFORGE_MAVEN, "/api/maven/versions/releases/net/neoforged/neoforge"))
        .body<JsonObject>()["versions"]!!.jsonArray.map { it.jsonPrimitive.content }
    val prefix = neoForgePrefixOf(mcVersion)
    // Keeps the versions of this game line and reverses the Maven order; any version containing
    // beta is flagged.
    return all.filter { it.startsWith(prefix) }.reversed().map { version ->
        NeoForgeVersion(
            versionName = version,
            inherit = mcVersion,
            isBeta = version.contains("beta"),
            installerUrl = url(UrlManager.NEOFORGE_MAVEN, "/releases/net/neoforged/neoforge/$version/neoforge-$version-installer.jar")
        )
    }
}

/**
 * Shared by Fabric, Legacy Fabric and Quilt, which differ only in meta base and API version;
 * create builds the concrete type from version, stability and profile URL, and the server's order
 * is kept.
 */
private suspend fun <V : FabricLikeVersion> fetchFabricLike(
    metaBase: String,
    api: String,
    mcVersion: String,
    create: (String, Boolean, String) -> V
): List<V> = getArray(url(metaBase, "/$api/versions/loader/$mcVersion")).map { entry ->
    val loader = entry.jsonObject["loader"]!!.jsonObject
    // When loader has no stable boolean, a version containing + counts as unstable, so 0.15.7 is
    // stable and 0.15.7+build.1 is not.
    val version = loader.string("version")!!
    create(
        version,
        loader["stable"]?.jsonPrimitive?.booleanOrNull ?: !version.contains('+'),
        url(metaBase, "/$api/versions/loader/$mcVersion/$version/profile/json")
    )
}

suspend fun fetchFabricVersions(mcVersion: String) = fetchFabricLike(UrlManager.FABRIC_META, "v2", mcVersion, ::FabricVersion)
suspend fun fetchLegacyFabricVersions(mcVersion: String) = fetchFabricLike(UrlManager.LEGACY_FABRIC_META, "v2", mcVersion, ::LegacyFabricVersion)
/**
 * Quilt's meta uses API v3, the other two use v2.
 */
suspend fun fetchQuiltVersions(mcVersion: String) = fetchFabricLike(UrlManager.QUILT_META, "v3", mcVersion, ::QuiltVersion)

/** Modrinth 上 [projectSlug] 在该游戏版本与加载器下的版本 */
suspend fun fetchModVersions(projectSlug: String, loader: String, mcVersion: String): List<ModVersion> =
    getArray(url(UrlManager.MODRINTH_API, "/v2/project/$projectSlug/version")) {
        // Filters are sent as JSON array text, for example game_versions=["1.20.1"].
        parameter("game_versions", "[\"$mcVersion\"]")
        parameter("loaders", "[\"$loader\"]")
    }.map { it.jsonObject }.map { version ->
        val files = version["files"]!!.jsonArray.map { it.jsonObject }
        // Prefers the file marked primary; otherwise the first file is used, and an empty files
        // array throws.
        val file = files.firstOrNull { it["primary"]?.jsonPrimitive?.boolean == true } ?: files.first()
        ModVersion(
            displayName = version.string("name")!!,
            versionNumber = version.string("version_number")!!,
            fileName = file.string("filename")!!,
            fileUrl = file.string("url")!!
        )
    }

suspend fun fetchFabricApiVersions(mcVersion: String) = fetchModVersions("fabric-api", "fabric", mcVersion)
suspend fun fetchLegacyFabricApiVersions(mcVersion: String) = fetchModVersions("legacy-fabric-api", "legacy-fabric", mcVersion)
suspend fun fetchQuiltApiVersions(mcVersion: String) = fetchModVersions("qsl", "quilt", mcVersion)

/** Cleanroom 只支持 1.12.2 */
suspend fun fetchCleanroomVersions(mcVersion: String): List<CleanroomVersion> {
    // Other game versions return empty without making any request.
    if (mcVersion != "1.12.2") return emptyList()
    // Releases without an asset ending in installer.jar are skipped; isRelease is false only when
    // prerelease is true, so a missing flag counts as a release.
    return getArray(url(UrlManager.GITHUB_API, "/repos/CleanroomMC/Cleanroom/releases")).map { it.jsonObject }.mapNotNull { release ->
        val installer = release["assets"]!!.jsonArray.map { it.jsonObject }
            .firstOrNull { it.string("name")!!.endsWith("installer.jar") } ?: return@mapNotNull null
        CleanroomVersion(
            version = release.string("tag_name")!!,
            isRelease = release["prerelease"]?.jsonPrimitive?.booleanOrNull != true,
            installerUrl = installer.string("browser_download_url")!!
        )
    }
}
