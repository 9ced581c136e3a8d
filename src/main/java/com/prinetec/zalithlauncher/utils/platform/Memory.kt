/*
 * Reports the device's total RAM in megabytes, as the upper limit for memory settings.
 */
package com.prinetec.zalithlauncher.utils.platform

import android.app.ActivityManager
import android.content.Context

/** 可分配给游戏的最大内存（MB） */
fun getMaxMemoryForSettings(context: Context): Float {
    // getMemoryInfo fills this object in place.
    val info = ActivityManager.MemoryInfo()
    (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
    // totalMem is the total in bytes, and integer division drops the fraction before the
    // conversion to Float. For example, 8,000,000,000 bytes becomes 7629.
    return (info.totalMem / 1024 / 1024).toFloat()
}
