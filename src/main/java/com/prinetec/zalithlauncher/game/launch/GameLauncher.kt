package com.prinetec.zalithlauncher.game.launch

import com.prinetec.zalithlauncher.game.account.Account
import com.prinetec.zalithlauncher.game.account.AccountsManager
import com.prinetec.zalithlauncher.game.download.game.GameInstaller
import com.prinetec.zalithlauncher.game.download.jvm_server.javaExecutable
import com.prinetec.zalithlauncher.game.version.installed.Version
import com.prinetec.zalithlauncher.path.GLOBAL_JSON
import com.prinetec.zalithlauncher.setting.AllSettings
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import com.prinetec.zalithlauncher.game.version.installed.VersionConfig
import com.prinetec.zalithlauncher.path.PathManager
import java.io.File

/**
 * 由版本 JSON、账号与设置组成启动命令：Java、JVM 参数、类路径、主类与游戏参数。
 * 离线账号经 [yggdrasilUrl] 使用本地 Yggdrasil 服务器（authlib 的服务地址属性）
 */
fun buildLaunchCommand(version: Version, account: Account, yggdrasilUrl: String?, joinServer: String? = null): List<String> {
    val name = version.getVersionName()
    val json = GLOBAL_JSON.parseToJsonElement(File(version.versionPath, "$name.json").readText()).jsonObject
    fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.contentOrNull
    val gameDir = version.versionPath.parentFile!!.parentFile!!
    val classpath = json["libraries"]?.jsonArray.orEmpty().mapNotNull { library ->
        val item = library.jsonObject
        (item["downloads"]?.jsonObject?.get("artifact")?.jsonObject?.str("path") ?: item.str("name")?.let(GameInstaller::mavenPathOf))
            ?.let { File(gameDir, "libraries/$it").absolutePath }
    } + File(version.versionPath, "$name.jar").absolutePath

    val config = VersionConfig.load(version)
    // 版本设置留空的项使用全局设置；未自动选择时使用所选的 Java 运行时
    val runtime = config.javaRuntime.ifEmpty { if (AllSettings.autoPickJavaRuntime.state) "" else AllSettings.javaRuntime.state }
    val java = if (runtime.isEmpty()) javaExecutable else File(PathManager.DIR_MULTIRT, "$runtime/bin/java")
    val jvmArgs = buildList {
        add("-Xmx${config.ramAllocation.takeIf { it > 0 } ?: AllSettings.ramAllocation.state}M")
        yggdrasilUrl?.let { url ->
            listOf("auth", "account", "session", "services").forEach { add("-Dminecraft.api.$it.host=$url") }
        }
        addAll(config.jvmArgs.ifBlank { AllSettings.jvmArgs.state }.split(' ').filter { it.isNotBlank() })
    }
    val gameArgs = listOf(
        "--username", account.username,
        "--version", name,
        "--gameDir", version.getGameDir().absolutePath,
        "--assetsDir", File(gameDir, "assets").absolutePath,
        "--assetIndex", json["assetIndex"]?.jsonObject?.str("id").orEmpty(),
        "--uuid", account.profileId,
        "--accessToken", account.accessToken,
        "--userType", if (account.accountType == AccountsManager.TYPE_LOCAL) "legacy" else "mojang",
        "--versionType", config.customInfo.ifBlank { AllSettings.versionCustomInfo.state.ifBlank { "ZalithLauncher" } }
    ) + (joinServer ?: config.autoJoinServerIp.takeIf { it.isNotBlank() })?.let { listOf("--quickPlayMultiplayer", it) }.orEmpty()
    return listOf(java.absolutePath) + jvmArgs + listOf("-cp", classpath.joinToString(File.pathSeparator), json.str("mainClass")!!) + gameArgs
}
