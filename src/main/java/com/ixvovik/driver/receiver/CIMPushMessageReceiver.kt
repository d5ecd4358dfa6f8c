/*
 * Handles push events broadcast by the CIM SDK. Every incoming message first goes to the listeners
 * registered with CIMListenerManager; sale_ticket and refund_ticket messages then also get a
 * system notification. The notification id, the PendingIntent request code and the notification_id
 * extra all use the message id as an Int, so a tap and its cancel refer to the same notification.
 * Taps come back as the notification_clicked broadcast, which NotificationReceiver handles.
 */
package com.ixvovik.driver.receiver

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.ixvovik.driver.MainApplication
import com.ixvovik.driver.R
import com.farsunset.cim.sdk.android.CIMEventBroadcastReceiver
import com.farsunset.cim.sdk.android.CIMListenerManager
import com.farsunset.cim.sdk.android.model.Message

class CIMPushMessageReceiver : CIMEventBroadcastReceiver() {
    override fun onMessageReceived(sdkMessage: Message, intent: Intent?) {
        // Dispatch happens before the action filter, so listeners see every action, not only the
        // two that raise a notification.
        CIMListenerManager.notifyOnMessageReceived(sdkMessage)

        if ("sale_ticket" == sdkMessage.action || "refund_ticket" == sdkMessage.action) {
            showMessageNotification(sdkMessage)
        }
    }


    private fun showMessageNotification(message: Message) {
        val clickIntent = Intent("notification_clicked")
        clickIntent.setPackage(MainApplication.getInstance().packageName)
        clickIntent.putExtra("notification_id", message.id.toInt())

        // A tap on the notification sends this broadcast instead of opening an activity.
        // NotificationReceiver then decides whether to start MainActivity and cancels the
        // notification by id. The request code is that id, so each notification keeps its own extra.
        val pClickIntent = PendingIntent.getBroadcast(
                context,
                message.id.toInt(),
                clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notifyManager = ContextCompat.getSystemService(
                MainApplication.getInstance(),
                NotificationManager::class.java
        )

        // Uses the same channel ID and name as OrderService's foreground notification, so both
        // kinds of notification share one channel and its user settings.
        val channelID = "com.ixvovik.driver"
        val channelName = "ixvovik"
        val builder = NotificationCompat.Builder(MainApplication.getInstance(), channelID)
                .setChannelId(channelID)
                .setContentTitle(message.title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(message.content)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pClickIntent)
                .setAutoCancel(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android 8.0 以上需要设置切到设置Channel Id
            val notificationChannel =
                    NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // Creating a channel whose ID already exists does not reset the user's changes to it,
            // so calling this for every message keeps those changes.
            notifyManager!!.createNotificationChannel(notificationChannel)
            builder.setChannelId(channelID)
        }
        // A repeated message id replaces the earlier notification instead of adding a second one.
        notifyManager!!.notify(message.id.toInt(), builder.build())
    }
}
