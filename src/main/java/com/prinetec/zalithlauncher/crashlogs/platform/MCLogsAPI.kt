package com.prinetec.zalithlauncher.crashlogs.platform

import com.prinetec.zalithlauncher.crashlogs.AbstractAPI

/**
 * api.mclo.gs
 */
object MCLogsAPI: AbstractAPI(
    "https://api.mclo.gs/1/log",
    "https://mclo.gs"
)
