package com.prinetec.zalithlauncher.game.download.jvm_server

/** 安装器进程以非零退出码结束 */
class JvmCrashException(val code: Int) : RuntimeException("JVM exited with code $code")
