/*
 * Runs a jar in a child process using the Java found under the java.home system property. Its
 * merged output is logged beside the jar, and a non-zero exit is turned into an exception.
 */
package com.prinetec.zalithlauncher.game.download.jvm_server

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import java.io.File

/** 运行安装器所用的 Java */
val javaExecutable: File get() = File(System.getProperty("java.home"), "bin/java")

/**
 * 在单独的 Java 进程中运行 [jar]；进程以非零退出码结束时抛出 [JvmCrashException]，协程取消时结束进程
 */
suspend fun runJarInJvm(jar: File, args: List<String>) {
    val process = ProcessBuilder(listOf(javaExecutable.absolutePath, "-jar", jar.absolutePath) + args)
        .redirectErrorStream(true)
        .redirectOutput(File(jar.parentFile, jar.nameWithoutExtension + ".log"))
        .start()
    val code = try {
        // runInterruptible lets coroutine cancellation interrupt waitFor, and the finally block
        // then kills the process.
        runInterruptible(Dispatchers.IO) { process.waitFor() }
    } finally {
        // 等进程结束，取消后它不再写入文件
        process.destroyForcibly().waitFor()
    }
    if (code != 0) throw JvmCrashException(code)
}
