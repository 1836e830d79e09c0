package com.example.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation

import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudPurple
import com.example.util.AppUpdateManager

/**
 * Asks for the admin PIN and checks it with AppUpdateManager.verifyAdminAccess. A wrong PIN shows
 * an error and keeps the dialog open.
 */
@Composable
fun AdminSecretAuthDialog(
    userEmail: String?,
    onDismiss: () -> Unit,
    onSuccess: () -> Unit
) {
    val context = LocalContext.current
    var pin by remember { mutableStateOf("") }
    var isError by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(AppIcons.Security, contentDescription = null, tint = UpCloudPurple) },
        title = { Text("Akses Admin") },
        text = {
            Column {
                Text("Masukkan PIN admin untuk membuka panel kontrol.")
                OutlinedTextField(
                    value = pin,
                    onValueChange = { pin = it; isError = false },
                    label = { Text("PIN Admin") },
                    singleLine = true,
                    isError = isError,
                    supportingText = if (isError) { { Text("PIN salah, akses ditolak.") } } else null,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth().testTag("admin_pin_input")
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (AppUpdateManager.verifyAdminAccess(context, pin, userEmail)) onSuccess() else isError = true
            }) { Text("Masuk") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Batal") } }
    )
}
