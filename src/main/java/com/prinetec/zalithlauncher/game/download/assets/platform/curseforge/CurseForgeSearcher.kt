/*
 * Fetches every page of a paged version listing in sequential chunks of page requests, running
 * each chunk's requests concurrently under a shared semaphore cap. Results are awaited in page
 * order, passed to processVersions (an empty page counts as none), and appended. A page returning
 * fewer than pageSize items ends the loop.
 */
package com.prinetec.zalithlauncher.game.download.assets.platform.curseforge

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * 从CurseForge平台获取指定项目的所有版本
 * 序列执行分块，块内并发，超高速且安全
 *
 * @param pageSize Api请求的分页大小，默认为100
 * @param chunkSize 每次并发处理的页数
 * @param maxConcurrent 最大并发数
 * @param checkNotEmpty 检查获取到的版本数据是否不为空
 * @param pageCallback 每异步成功请求完成一次，就会回调一次分页
 * @param asyncVersions 按起始索引与分页大小请求一页版本数据
 * @param processVersions 处理获取到的版本
 * @return 该项目的所有版本列表
 */
suspend fun <E, T> getAllVersions(
    pageSize: Int = 100,
    chunkSize: Int = 10,
    maxConcurrent: Int = 5,
    pageCallback: (currentPage: Int, page: Int) -> Unit = { _, _ -> },
    checkNotEmpty: (E) -> Boolean,
    asyncVersions: suspend (index: Int, pageSize: Int) -> E,
    processVersions: suspend (E) -> Pair<List<T>, Int>,
): List<T> = coroutineScope {
    // Shared across chunks, so at most maxConcurrent requests run at once even when chunkSize is
    // larger.
    val semaphore = Semaphore(maxConcurrent)
    val resultList = mutableListOf<T>()

    // Zero-based index of the chunk's first page.
    var pageBase = 0
    var currentPage = 1

    while (true) {
        val deferreds = (0 until chunkSize).map { offset ->
            val pageIndex = pageBase + offset
            async {
                semaphore.withPermit {
                    // Start index is page times pageSize, e.g. page 12 with size 100 starts at
                    // 1200.
                    val result = asyncVersions(pageIndex * pageSize, pageSize)
                    if (checkNotEmpty(result)) {
                        pageCallback(currentPage, pageIndex + 1)
                        result
                    } else {
                        null
                    }
                }
            }
        }

        // Awaiting in index order keeps results ordered by page whatever order requests finish.
        deferreds.forEachIndexed { index, deferred ->
            val result = deferred.await()
            // A rejected (empty) page comes back as null and counts as an empty page.
            val (folders, count) = if (result == null) emptyList<T>() to 0 else processVersions(result)
            if (folders.isNotEmpty()) {
                resultList.addAll(folders)
            }
            // A short count, including zero, marks the last page.
            if (count < pageSize) {
                // 最后一页已取到，取消本块中剩余的请求
                ((index + 1) until chunkSize).forEach { cancelIndex ->
                    deferreds[cancelIndex].cancel()
                }
                return@coroutineScope resultList
            }
        }

        // With chunkSize 10, the next chunk covers pages 10 to 19.
        pageBase += chunkSize
        currentPage++
    }

    @Suppress("UNREACHABLE_CODE")
    return@coroutineScope resultList
}
