package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudGreen
import com.example.ui.theme.UpCloudPurple
import com.example.ui.theme.UpCloudPurpleLight
import com.example.util.AppUpdateManager

/**
 * Admin panel: publishes an update announcement through publishAnnouncement, changes the admin PIN
 * and sends a test notification.
 */
@Composable
fun AdminControlScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // MutableState holders, as publishAnnouncement takes them.
    val isPublishing = remember { mutableStateOf(false) }
    val publishErrorMessage = remember { mutableStateOf<String?>(null) }
    val publishStatusMessage = remember { mutableStateOf<String?>(null) }
    val versionText = remember { mutableStateOf("") }
    val titleText = remember { mutableStateOf("") }
    val dateText = remember { mutableStateOf("") }
    val descriptionText = remember { mutableStateOf("") }
    val highlightsList = remember { mutableStateOf(listOf<String>()) }
    val downloadUrlText = remember { mutableStateOf("") }
    val isUrgent = remember { mutableStateOf(false) }
    val showSuccessPublishPopup = remember { mutableStateOf(false) }
    var newPin by remember { mutableStateOf("") }
    var pinMessage by remember { mutableStateOf<String?>(null) }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali") }
            Text("Panel Admin", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
        }
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            AdminCard("Publikasikan Pembaruan") {
                AdminField(versionText.value, { versionText.value = it }, "Versi (mis. v2.6.0)", "admin_version_input")
                AdminField(titleText.value, { titleText.value = it }, "Judul", "admin_title_input")
                AdminField(dateText.value, { dateText.value = it }, "Tanggal", "admin_date_input")
                AdminField(descriptionText.value, { descriptionText.value = it }, "Deskripsi", "admin_description_input", singleLine = false)
                AdminField(
                    highlightsList.value.joinToString("\n"),
                    { highlightsList.value = it.split("\n") },
                    "Highlight (satu per baris)",
                    "admin_highlights_input",
                    singleLine = false
                )
                AdminField(downloadUrlText.value, { downloadUrlText.value = it }, "URL Unduhan (opsional)", "admin_url_input")
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Tandai sebagai pembaruan penting", modifier = Modifier.weight(1f))
                    Switch(checked = isUrgent.value, onCheckedChange = { isUrgent.value = it })
                }
                publishErrorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                Button(
                    onClick = {
                        scope.launch {
                            publishAnnouncement(
                                context, isPublishing, publishErrorMessage, publishStatusMessage, versionText, titleText,
                                dateText, descriptionText, highlightsList, downloadUrlText, isUrgent, showSuccessPublishPopup
                            )
                        }
                    },
                    enabled = !isPublishing.value && versionText.value.isNotBlank() && titleText.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = UpCloudPurple)
                ) { Text(if (isPublishing.value) "Mempublikasikan..." else "Publikasikan") }
            }

            AdminCard("Ubah PIN Admin") {
                AdminField(newPin, { newPin = it.filter(Char::isDigit); pinMessage = null }, "PIN baru", "admin_new_pin_input", KeyboardType.NumberPassword)
                pinMessage?.let { Text(it, color = UpCloudGreen) }
                OutlinedButton(
                    onClick = {
                        AppUpdateManager.setAdminPin(context, newPin)
                        newPin = ""
                        pinMessage = "PIN admin berhasil diubah."
                    },
                    enabled = newPin.isNotBlank(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Simpan PIN") }
            }

            AdminCard("Notifikasi") {
                OutlinedButton(onClick = { AppUpdateManager.triggerTestNotification(context) }, modifier = Modifier.fillMaxWidth()) {
                    Text("Kirim Tes Notifikasi")
                }
            }
        }
    }

    if (showSuccessPublishPopup.value) {
        AlertDialog(
            onDismissRequest = { showSuccessPublishPopup.value = false },
            icon = { Icon(AppIcons.Check, contentDescription = null, tint = UpCloudGreen) },
            title = { Text("Berhasil Dipublikasikan") },
            text = { Text(publishStatusMessage.value.orEmpty()) },
            confirmButton = { TextButton(onClick = { showSuccessPublishPopup.value = false }) { Text("OK") } }
        )
    }
}

@Composable
private fun AdminCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold), color = UpCloudPurpleLight)
            content()
        }
    }
}

@Composable
private fun AdminField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    tag: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = singleLine,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth().testTag(tag)
    )
}
