/*
 * Tracks the current release announcement and whether the user has seen it, exposing both as
 * read-only state flows backed by private mutable ones. checkAndNotifyUpdates first publishes the
 * bundled release and compares it with the version stored in shared preferences. It then listens
 * to one Firestore document and replaces the announcement whenever that document changes.
 * markUpdateAsRead writes the seen version back to the same preferences and clears the unread
 * flag, while publishUpdateAnnouncement writes the same Firestore document that every listener
 * watches. The same preference file also holds the PIN that verifyAdminAccess checks.
 */
package com.example.util

import android.content.Context
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.tasks.await

object AppUpdateManager {

    /**
     * Announcement bundled in the APK; it is shown before any Firestore data arrives and supplies
     * fallback values for fields missing from the remote document.
     */
    val LATEST_RELEASE = AppUpdateInfo(
        version = "v2.5.0",
        title = "Pembaruan v2.5.0: Donasi QRIS KILLER VPN & Nominal Bebas",
        date = "21 Oktober 2026",
        highlights = listOf(
            "💳 Donasi QRIS KILLER VPN STORE: Dukungan resmi QRIS & GPN untuk semua bank & e-wallet.",
            "✏️ Input Nominal Bebas: Donatur dapat mengetik sendiri jumlah donasi yang diinginkan tanpa batas.",
            "🎨 Desain & Tipografi Estetik: Tampilan Bank Jago, SeaBank, BCA, dll. tertata rapi tanpa huruf terpotong.",
            "⏱️ Loading Hapus VPS Estetik: Dilengkapi stopwatch detikan real-time dan pelacak 4-fase cluster UpCloud.",
            "🔔 Notifikasi Update Otomatis: Dapatkan pemberitahuan suara & getaran setiap ada rilis fitur baru.",
            "🛡️ Proteksi Hapus Aman: Hypervisor stop diperpanjang hingga 100s agar tidak gagal secara prematur."
        ),
        description = "Pembaruan besar dengan fitur Donasi QRIS resmi, input nominal bebas ketik sendiri, loading hapus VPS dengan timer detikan berjalan, dan perbaikan tampilan tipografi rapi."
    )

    /**
     * Stays null until checkAndNotifyUpdates or publishUpdateAnnouncement first sets it.
     */
    private val _updateAnnouncement = MutableStateFlow<AppUpdateInfo?>(null)
    val updateAnnouncement: StateFlow<AppUpdateInfo?> = _updateAnnouncement.asStateFlow()

    private val _hasUnreadUpdate = MutableStateFlow<Boolean>(false)
    val hasUnreadUpdate: StateFlow<Boolean> = _hasUnreadUpdate.asStateFlow()

    /**
     * Mengecek pembaruan lokal dan sinkronisasi real-time dari Firebase Firestore.
     */
    fun checkAndNotifyUpdates(context: Context) {
        // When no version has been stored yet, the comparison below treats the bundled release as
        // unread.
        val sharedPrefs = context.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
        val lastSeenVersion = sharedPrefs.getString("last_seen_version", "") ?: ""

        // Berdasarkan pemeriksaan pertama dari versi bawaan APK
        val isNewLocal = lastSeenVersion != LATEST_RELEASE.version
        _hasUnreadUpdate.value = isNewLocal
        _updateAnnouncement.value = LATEST_RELEASE

        // This local notification is posted on every call while the bundled version remains
        // unseen, not just the first time.
        if (isNewLocal) {
            UpCloudNotificationHelper.notifyAppUpdate(
                context = context,
                title = "🚀 ${LATEST_RELEASE.title}",
                message = "Fitur Donasi QRIS KILLER VPN, input nominal bebas & tampilan baru kini aktif!"
            )
        }

        // Integrasi Firebase Cloud Firestore (Sinkronisasi Real-Time)
        try {
            val firestore = Firebase.firestore
            // Every snapshot of the shared document passes through the block below, including the
            // first one delivered on registration; snapshots that carry an error or a missing
            // document are ignored.
            firestore.collection("app_announcements").document("latest")
                .addSnapshotListener { snapshot, error ->
                    if (error == null && snapshot != null && snapshot.exists()) {
                        // Missing fields fall back to the bundled release, so a document holding
                        // only a title still yields a complete announcement carrying the bundled
                        // version.
                        val remoteVersion = snapshot.getString("version") ?: "v2.5.0"
                        val remoteTitle = snapshot.getString("title") ?: LATEST_RELEASE.title
                        val remoteDate = snapshot.getString("date") ?: LATEST_RELEASE.date
                        val remoteDesc = snapshot.getString("description") ?: LATEST_RELEASE.description
                        val remoteDownloadUrl = snapshot.getString("download_url")
                        // A value that is not a list falls back to the bundled highlights, but the
                        // element types of a list are not checked.
                        val remoteHighlights = snapshot.get("highlights") as? List<String> ?: LATEST_RELEASE.highlights

                        val remoteUpdate = AppUpdateInfo(
                            version = remoteVersion,
                            title = remoteTitle,
                            date = remoteDate,
                            description = remoteDesc,
                            highlights = remoteHighlights,
                            downloadUrl = remoteDownloadUrl,
                            isUrgent = false
                        )

                        _updateAnnouncement.value = remoteUpdate

                        // Preferences are read again here instead of reusing lastSeenVersion, so a
                        // markUpdateAsRead made after the listener was registered is taken into
                        // account.
                        val isSeenRemote = sharedPrefs.getString("last_seen_version", "") == remoteVersion
                        // Captured before the overwrite so the notification below fires only on a
                        // change from read to unread. For example, if the bundled v2.5.0 was
                        // already unread and notified, a remote v2.5.1 updates the state without
                        // posting a second notification.
                        val previousUnreadValue = _hasUnreadUpdate.value
                        _hasUnreadUpdate.value = !isSeenRemote

                        // JIKA VERSI BARU DIDETEKSI DARI FIREBASE: BROADCAST NOTIFIKASI LOKAL
                        if (!isSeenRemote && !previousUnreadValue) {
                            UpCloudNotificationHelper.notifyAppUpdate(
                                context = context,
                                title = "🚀 $remoteTitle",
                                message = if (remoteDesc.isNotBlank()) remoteDesc else "Pembaruan versi $remoteVersion siap diunduh!"
                            )
                        }
                    }
                }
        } catch (e: Exception) {
            // Abaikan error Firebase
        }
    }

    /**
     * Marks a version as seen: the explicit argument, else the current announcement's version,
     * else the bundled one. Because the listener compares against this stored value, later
     * snapshots carrying the same version stay read.
     */
    fun markUpdateAsRead(context: Context, version: String? = null) {
        val activeVersion = version ?: (_updateAnnouncement.value?.version ?: LATEST_RELEASE.version)
        val prefs = context.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("last_seen_version", activeVersion).apply()
        _hasUnreadUpdate.value = false
    }

    /**
     * Returns the stored PIN, or a built-in default when none has been saved.
     */
    fun getAdminPin(context: Context): String {
        val prefs = context.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
        return prefs.getString("secret_admin_master_pin", "9988") ?: "9988"
    }

    fun setAdminPin(context: Context, newPin: String) {
        val prefs = context.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE)
        prefs.edit().putString("secret_admin_master_pin", newPin.trim()).apply()
    }

    /**
     * Grants access when the email matches a fixed admin address, ignoring case; otherwise it
     * compares the trimmed input with the stored PIN. setAdminPin trims as well, so surrounding
     * spaces never affect the match.
     */
    fun verifyAdminAccess(context: Context, inputPin: String, currentUserEmail: String?): Boolean {
        if (!currentUserEmail.isNullOrBlank() && currentUserEmail.equals("admin@mail.example", ignoreCase = true)) {
            return true
        }
        val storedPin = getAdminPin(context)
        val trimmedPin = inputPin.trim()
        return trimmedPin == storedPin
    }

    /**
     * SINKRONISASI FIREBASE FIRESTORE (DATA BROADCAST PUBLIK)
     */
    suspend fun publishUpdateAnnouncement(
        version: String,
        title: String,
        date: String,
        description: String,
        highlights: List<String>,
        downloadUrl: String?,
        isUrgent: Boolean
    ): Pair<Boolean, String?> {
        // The Firestore map and the local info trim the same strings and drop blank highlights, so
        // stored and displayed data agree. A null download URL is written as an empty string in
        // the map but stays null locally.
        return withContext(Dispatchers.IO) {
            val updateMap = hashMapOf(
                "version" to version.trim(),
                "title" to title.trim(),
                "date" to date.trim(),
                "description" to description.trim(),
                "highlights" to highlights.filter { it.isNotBlank() },
                "download_url" to (downloadUrl?.trim() ?: ""),
                "is_urgent" to isUrgent,
                "updated_at" to com.google.firebase.Timestamp.now()
            )

            val updatedInfo = AppUpdateInfo(
                version = version.trim(),
                title = title.trim(),
                date = date.trim(),
                description = description.trim(),
                highlights = highlights.filter { it.isNotBlank() },
                downloadUrl = downloadUrl?.trim(),
                isUrgent = isUrgent
            )

            try {
                // BATAS WAKTU 5 DETIK UNTUK PENYIMPANAN KE FIRESTORE
                kotlinx.coroutines.withTimeout(5000L) {
                    val firestore = Firebase.firestore
                    firestore.collection("app_announcements").document("latest")
                        .set(updateMap)
                        .await()
                }

                // Jika berhasil tersimpan
                _updateAnnouncement.value = updatedInfo
                Pair(true, null)
            } catch (e: Exception) {
                // Tetap perbarui UI lokal; timeout dianggap berhasil
                _updateAnnouncement.value = updatedInfo
                // Returns true with no message on success or timeout, and false with the error's
                // message otherwise; the local announcement is updated in every case.
                if (e is kotlinx.coroutines.TimeoutCancellationException) {
                    Pair(true, null)
                } else {
                    Pair(false, e.localizedMessage ?: "Terjadi kesalahan saat menyimpan ke server")
                }
            }
        }
    }

    /**
     * TES NOTIFIKASI INSTAN
     * Memicu sistem lonceng notifikasi dan broadcast pembaruan aplikasi lokal secara instan.
     */
    fun triggerTestNotification(context: Context) {
        // Posts through the same helper as real update alerts but changes no announcement or
        // unread state.
        UpCloudNotificationHelper.notifyAppUpdate(
            context = context,
            title = "🔔 Tes Notifikasi Admin • KILLER VPN",
            message = "Sistem lonceng notifikasi dan broadcast pembaruan APK aktif sempurna!"
        )
    }
}
