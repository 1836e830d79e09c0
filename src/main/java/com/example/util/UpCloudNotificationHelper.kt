/*
 * Wraps Android notification posting behind fixed channels, titles and icons, so callers pass only
 * the changing text. initNotificationChannels has to run before posting on API 26 and later,
 * because each notify method only names a channel id, and the system does not show notifications
 * for a channel that was never created. Every notify method funnels into post. post checks the
 * permission, builds an auto-cancelling big-text notification and takes a fresh id from a shared
 * counter, so each notification stands alone instead of replacing the previous one.
 */
package com.example.util

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Posts the app's system notifications on three channels: server operations, VPS creation and app
 * updates. Nothing is posted while POST_NOTIFICATIONS is not granted (API 33+).
 */
object UpCloudNotificationHelper {

    /**
     * These ids must match those passed to createNotificationChannels. Changing one on a device
     * that already has the old id creates a second channel rather than renaming the first.
     */
    const val CHANNEL_SERVER_OPERATIONS = "upcloud_server_operations"
    const val CHANNEL_VPS_CREATION = "upcloud_vps_creation"
    const val CHANNEL_APP_UPDATES = "upcloud_app_updates"

    /**
     * The counter is incremented before use, so the first id is 1001. AtomicInteger keeps ids
     * distinct when posts come from several threads.
     */
    private val nextId = AtomicInteger(1000)

    fun initNotificationChannels(context: Context) {
        // Channels exist only from API 26. On older versions, NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannels(
            listOf(
                NotificationChannel(CHANNEL_SERVER_OPERATIONS, "Operasi Server VPS", NotificationManager.IMPORTANCE_DEFAULT),
                NotificationChannel(CHANNEL_VPS_CREATION, "Pembuatan VPS", NotificationManager.IMPORTANCE_HIGH),
                NotificationChannel(CHANNEL_APP_UPDATES, "Pembaruan Aplikasi", NotificationManager.IMPORTANCE_HIGH)
            )
        )
    }

    fun notifyServerOperation(context: Context, title: String, message: String, isSuccess: Boolean) {
        // Success gets the upload-done icon and failure the error icon. The title and message are
        // used exactly as given.
        post(context, CHANNEL_SERVER_OPERATIONS, title, message, if (isSuccess) android.R.drawable.stat_sys_upload_done else android.R.drawable.stat_notify_error)
    }

    fun notifyVpsCreationStarted(context: Context, hostname: String) {
        post(context, CHANNEL_VPS_CREATION, "⏳ Membuat VPS '$hostname'", "Permintaan pembuatan server sedang dikirim ke UpCloud...", android.R.drawable.stat_sys_upload)
    }

    fun notifyVpsCreationSuccess(context: Context, hostname: String, message: String) {
        post(context, CHANNEL_VPS_CREATION, "✅ VPS '$hostname' Berhasil Dibuat", message, android.R.drawable.stat_sys_upload_done)
    }

    fun notifyVpsCreationFailure(context: Context, hostname: String, error: String) {
        post(context, CHANNEL_VPS_CREATION, "❌ Gagal Membuat VPS '$hostname'", error, android.R.drawable.stat_notify_error)
    }

    fun notifyAppUpdate(context: Context, title: String, message: String) {
        post(context, CHANNEL_APP_UPDATES, title, message, android.R.drawable.stat_sys_download_done)
    }

    private fun post(context: Context, channel: String, title: String, message: String, icon: Int) {
        // Without the permission on API 33+, the method returns silently, so callers get no sign
        // that the notification was dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(nextId.incrementAndGet(), notification)
    }
}
