/*
 * Handles the notification_clicked broadcast. It opens MainActivity in a new task unless
 * MainActivity is already the top activity, then cancels the notification whose id came in the
 * extra.
 */
package com.ixvovik.driver.receiver

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationManagerCompat

import com.ixvovik.driver.activity.MainActivity

class NotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == "notification_clicked") {
            // A missing extra falls back to 0, so notification 0 is cancelled.
            val notificationId = intent.getIntExtra("notification_id", 0)
            if (context != null&&!isMainActivityRunning(context)) {
                val intent = Intent(context, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            if (context != null) {
                NotificationManagerCompat.from(context).cancel(notificationId)
            }
        }
    }

    private fun isMainActivityRunning(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the most recent task is inspected, so MainActivity counts as running only when it
        // is on top. A null or empty list gives false, which leads to MainActivity being started.
        val runningTaskInfos = activityManager.getRunningTasks(1)

        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            val topActivity = runningTaskInfos[0].topActivity
            return topActivity != null && topActivity.className == MainActivity::class.java.getName()
        }
        return false
    }

}
