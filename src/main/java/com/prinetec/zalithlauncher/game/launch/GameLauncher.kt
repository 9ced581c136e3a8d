/*
 * Reads an installed version's JSON to build its launch command line and to check its files.
 * buildLaunchCommand takes each option from the version config first and from the global settings
 * otherwise. It joins the java path, JVM arguments, classpath, main class and game arguments in
 * that order. findDamagedFile returns the first recorded file that is missing or altered.
 */
package com.prinetec.zalithlauncher.game.launch

import android.content.res.Resources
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
 * [yggdrasilUrl] 为 Yggdrasil API 的根地址（离线账号的本地服务器，或外置登录账号的服务器），
 * authlib 的各服务地址属性指向其下的路径
 */
fun buildLaunchCommand(version: Version, account: Account, yggdrasilUrl: String?, joinServer: String? = null): List<String> {
    val name = version.getVersionName()
    val json = GLOBAL_JSON.parseToJsonElement(File(version.versionPath, "$name.json").readText()).jsonObject
    fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.contentOrNull
    // The version folder sits two levels below the game root, so its grandparent is where
    // libraries and assets live.
    val gameDir = version.versionPath.parentFile!!.parentFile!!
    // Each library's path comes from downloads.artifact.path, or else from its name through
    // GameInstaller.mavenPathOf. A library with neither is dropped, and the client jar is put last
    // on the classpath.
    val classpath = json["libraries"]?.jsonArray.orEmpty().mapNotNull { library ->
        val item = library.jsonObject
        (item["downloads"]?.jsonObject?.get("artifact")?.jsonObject?.str("path") ?: item.str("name")?.let(GameInstaller::mavenPathOf))
            ?.let { File(gameDir, "libraries/$it").absolutePath }
    } + File(version.versionPath, "$name.jar").absolutePath

    val config = VersionConfig.load(version)
    val screen = Resources.getSystem().displayMetrics
    // 版本设置留空的项使用全局设置；未自动选择时使用所选的 Java 运行时
    val runtime = config.javaRuntime.ifEmpty { if (AllSettings.autoPickJavaRuntime.state) "" else AllSettings.javaRuntime.state }
    val java = if (runtime.isEmpty()) javaExecutable else File(PathManager.DIR_MULTIRT, "$runtime/bin/java")
    val jvmArgs = buildList {
        // A version RAM value of 0 or less falls back to the global value, so 0 with a global 2048
        // gives -Xmx2048M.
        add("-Xmx${config.ramAllocation.takeIf { it > 0 } ?: AllSettings.ramAllocation.state}M")
        // A trailing slash is trimmed so each property has a single slash before its path: a root
        // of "x/" gives "x/authserver".
        yggdrasilUrl?.trimEnd('/')?.let { url ->
            listOf("auth" to "authserver", "account" to "api", "session" to "sessionserver", "services" to "minecraftservices")
                .forEach { (service, path) -> add("-Dminecraft.api.$service.host=$url/$path") }
        }
        // Arguments are split on each space and empty pieces are dropped, so "-Xss1M  -Dx=1" gives
        // two arguments.
        addAll(config.jvmArgs.ifBlank { AllSettings.jvmArgs.state }.split(' ').filter { it.isNotBlank() })
    }
    // For the window size, a 2400×1080 screen at ratio 50 gives --width 1200 --height 540, with
    // integer division dropping any remainder. An explicit joinServer wins over the version's
    // auto-join address; with neither, no quick-play pair is appended.
    val gameArgs = listOf(
        "--username", account.username,
        "--version", name,
        "--gameDir", version.getGameDir().absolutePath,
        "--assetsDir", File(gameDir, "assets").absolutePath,
        "--assetIndex", json["assetIndex"]?.jsonObject?.str("id").orEmpty(),
        "--uuid", account.profileId,
        "--accessToken", account.accessToken,
        "--userType", if (account.accountType == AccountsManager.TYPE_LOCAL) "legacy" else "mojang",
        "--versionType", config.customInfo.ifBlank { AllSettings.versionCustomInfo.state.ifBlank { "ZalithLauncher" } },
        // 游戏窗口为屏幕大小乘以分辨率比例
        "--width", (screen.widthPixels * AllSettings.resolutionRatio.state / 100).toString(),
        "--height", (screen.heightPixels * AllSettings.resolutionRatio.state / 100).toString()
    ) + (joinServer ?: config.autoJoinServerIp.takeIf { it.isNotBlank() })?.let { listOf("--quickPlayMultiplayer", it) }.orEmpty()
    // Classpath entries are joined with the platform path separator, and a missing mainClass makes
    // !! throw.
    return listOf(java.absolutePath) + jvmArgs + listOf("-cp", classpath.joinToString(File.pathSeparator), json.str("mainClass")!!) + gameArgs
}

/** 版本 json 记录了大小或 SHA-1 的客户端、依赖库与资源索引中，第一个缺失或与记录不符的文件 */
fun findDamagedFile(version: Version): File? {
    val name = version.getVersionName()
    val json = GLOBAL_JSON.parseToJsonElement(File(version.versionPath, "$name.json").readText()).jsonObject
    fun JsonObject.str(key: String) = get(key)?.jsonPrimitive?.contentOrNull
    val gameDir = version.versionPath.parentFile!!.parentFile!!
    val files = GameInstaller.downloadedFiles(json, version.versionPath, name, gameDir) +
        listOfNotNull(json["assetIndex"]?.jsonObject?.let { File(gameDir, "assets/indexes/${it.str("id")}.json") to it })
    // A file fails if it is missing, if a recorded size differs, or if a recorded sha1 differs. An
    // absent size or sha1 skips that check, and the hash is computed only when the earlier tests
    // pass.
    return files.firstOrNull { (file, info) ->
        !file.isFile || info.str("size")?.toLongOrNull()?.let { it != file.length() } == true ||
            info.str("sha1")?.let { it != GameInstaller.sha1Of(file) } == true
    }?.first
}
