package com.prinetec.zalithlauncher.terracotta

import com.prinetec.zalithlauncher.path.GLOBAL_CLIENT
import com.prinetec.zalithlauncher.path.UrlManager
import io.ktor.client.call.body
import io.ktor.client.request.get

/** 读取联机节点列表，去掉校验不通过的节点 */
suspend fun fetchTerracottaNodes(): List<TerracottaNode> =
    GLOBAL_CLIENT.get(UrlManager.url(UrlManager.TERRACOTTA, "/nodes.json")).body<List<TerracottaNode>>()
        .filter { node -> runCatching { node.validate() }.isSuccess }
