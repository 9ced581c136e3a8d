/*
 * Reports, through NotificationManagerCompat, whether notifications are enabled for the app of the
 * given context.
 */
package com.prinetec.zalithlauncher.notification

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object NotificationManager {
    /** 是否允许发送通知 */
    fun checkNotificationEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()
}
