/*
 * Models the game version manifest and fetches it, classifying each entry as a release, a
 * snapshot, an April Fools snapshot or an old version from its type and release time.
 */
package com.prinetec.zalithlauncher.game.download.game

import com.prinetec.zalithlauncher.game.download.assets.downloadBytes
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import com.prinetec.zalithlauncher.path.UrlManager
import kotlinx.serialization.Serializable

/** 游戏版本清单 */
@Serializable
data class VersionManifest(val versions: List<ManifestVersion>) {
    @Serializable
    data class ManifestVersion(
        val id: String,
        val type: String,
        val url: String,
        val releaseTime: String = ""
    ) {
        /** 版本清单中的类型，愚人节版本单独归类 */
        val versionType: VersionType
            get() = when {
                type == "release" -> VersionType.RELEASE
                // A snapshot counts as April Fools when characters 5 to 9 of releaseTime read
                // 04-01, as in a yyyy-04-01T… timestamp; a shorter releaseTime, such as the empty
                // default, falls through to SNAPSHOT.
                type == "snapshot" && releaseTime.length >= 10 && releaseTime.substring(5, 10) == "04-01" -> VersionType.APRIL_FOOLS
                type == "snapshot" -> VersionType.SNAPSHOT
                else -> VersionType.OLD
            }
    }

    enum class VersionType { RELEASE, SNAPSHOT, OLD, APRIL_FOOLS }
}

/** 读取游戏版本清单；下载失败时抛出 DownloadFailedException，内容无法解析时抛出 SerializationException */
suspend fun fetchVersionManifest(): VersionManifest =
    GLOBAL_JSON.decodeFromString(downloadBytes(UrlManager.url(UrlManager.PISTON_META, "/mc/game/version_manifest_v2.json")).decodeToString())
