package com.prinetec.zalithlauncher.crashlogs.platform

import com.prinetec.zalithlauncher.crashlogs.AbstractAPI

/**
 * Mirror of the mclo.gs log upload API.
 */
object MirroredAPI: AbstractAPI(
    "https://api.logshare.cn/1/log",
    "https://logs-mirror.example"
)
