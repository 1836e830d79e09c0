/*
 * Runs one publish attempt from form state. It first raises the busy flag and clears both
 * messages, then passes the seven current field values to AppUpdateManager and suspends until it
 * returns. Afterwards it lowers the flag and shows one of two outcomes: a success popup, status
 * text and a test notification, or an error message.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.util.AppUpdateManager

/**
 * Mempublikasikan pengumuman pembaruan dari input admin, lalu memperbarui status tampilan.
 */
internal suspend fun publishAnnouncement(
    context: Context,
    isPublishing: MutableState<Boolean>,
    publishErrorMessage: MutableState<String?>,
    publishStatusMessage: MutableState<String?>,
    versionText: MutableState<String>,
    titleText: MutableState<String>,
    dateText: MutableState<String>,
    descriptionText: MutableState<String>,
    highlightsList: MutableState<List<String>>,
    downloadUrlText: MutableState<String>,
    isUrgent: MutableState<Boolean>,
    showSuccessPublishPopup: MutableState<Boolean>
) {
    // Both messages are reset before the call so text from an earlier attempt does not sit beside
    // the new result.
    isPublishing.value = true
    publishErrorMessage.value = null
    publishStatusMessage.value = null
    
    val result = AppUpdateManager.publishUpdateAnnouncement(
        versionText.value,
        titleText.value,
        dateText.value,
        descriptionText.value,
        highlightsList.value,
        downloadUrlText.value,
        isUrgent.value
    )
    
    // The busy flag is lowered before the branch, so a success and a failure both clear it.
    isPublishing.value = false
    // result.first marks success; result.second carries an optional error text.
    if (result.first) {
        showSuccessPublishPopup.value = true
        publishStatusMessage.value = "Sukses! Update versi ${versionText.value} berhasil dipublish."
        AppUpdateManager.triggerTestNotification(context)
    } else {
        // A null error text falls back to a fixed message, so both error fields are filled on
        // every failure.
        val errorMsg = result.second ?: "Gagal mempublikasikan pembaruan"
        publishErrorMessage.value = errorMsg
        publishStatusMessage.value = "Gagal: $errorMsg"
    }
}
