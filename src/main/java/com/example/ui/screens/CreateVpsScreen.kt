package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale

import com.example.data.model.MasterData
import com.example.data.model.OsOption
import com.example.data.model.PlanOption
import com.example.data.model.ZoneOption
import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudCyan
import com.example.ui.theme.UpCloudRed
import com.example.ui.viewmodel.UpCloudUiState

/**
 * Form for a new server. authType is "password" or "ssh_key"; blank required fields are refused
 * here, before onCreate is called.
 */
@Composable
fun CreateVpsScreen(
    uiState: UpCloudUiState,
    onBack: () -> Unit,
    onCreate: (OsOption, PlanOption, ZoneOption, String, String, String, String, String, String?) -> Unit
) {
    var os by remember { mutableStateOf(MasterData.OS_OPTIONS.first()) }
    var plan by remember { mutableStateOf(MasterData.PLAN_OPTIONS.first()) }
    var zone by remember { mutableStateOf(MasterData.ZONE_OPTIONS.first()) }
    var hostname by remember { mutableStateOf("") }
    var authType by remember { mutableStateOf("password") }
    var password by remember { mutableStateOf("") }
    var sshPublicKey by remember { mutableStateOf("") }
    var sshPrivateKey by remember { mutableStateOf("") }
    var script by remember { mutableStateOf("") }
    var formError by remember { mutableStateOf<String?>(null) }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
            }
            Text("Deploy VPS Baru", style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
        }
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            OptionChips("Sistem Operasi", MasterData.OS_OPTIONS, os, { it.name }) { os = it }
            // The price shows only when the account's price list has an entry for the plan code.
            OptionChips("Paket", MasterData.PLAN_OPTIONS, plan, { p ->
                val item = uiState.prices[p.planId]
                if (item?.price == null) p.name else "%s · %.2f %s".format(Locale.US, p.name, item.price, item.currency.orEmpty()).trim()
            }) { plan = it }
            OptionChips("Lokasi", MasterData.ZONE_OPTIONS, zone, { "${it.flag} ${it.name}" }) { zone = it }

            OutlinedTextField(
                value = hostname,
                onValueChange = { hostname = it },
                modifier = Modifier.fillMaxWidth().testTag("create_hostname_input"),
                label = { Text("Hostname") },
                singleLine = true
            )

            OptionChips("Autentikasi", listOf("password", "ssh_key"), authType, { if (it == "password") "Password Root" else "SSH Key" }) {
                authType = it
            }
            if (authType == "password") {
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    modifier = Modifier.fillMaxWidth().testTag("create_password_input"),
                    label = { Text("Password Root") },
                    singleLine = true,
                    trailingIcon = {
                        IconButton(onClick = { password = MasterData.generateRandomPassword() }) {
                            Icon(imageVector = AppIcons.Casino, contentDescription = "Buat password acak", tint = UpCloudCyan)
                        }
                    }
                )
            } else {
                OutlinedTextField(
                    value = sshPublicKey,
                    onValueChange = { sshPublicKey = it },
                    modifier = Modifier.fillMaxWidth().testTag("create_ssh_public_input"),
                    label = { Text("SSH Public Key") },
                    minLines = 2
                )
                OutlinedTextField(
                    value = sshPrivateKey,
                    onValueChange = { sshPrivateKey = it },
                    modifier = Modifier.fillMaxWidth().testTag("create_ssh_private_input"),
                    label = { Text("SSH Private Key (disimpan di vault)") },
                    minLines = 2
                )
            }

            OutlinedTextField(
                value = script,
                onValueChange = { script = it },
                modifier = Modifier.fillMaxWidth().testTag("create_script_input"),
                label = { Text("Custom Script / URL Installer (opsional)") },
                minLines = 3
            )

            formError?.let { Text(text = it, color = UpCloudRed, style = MaterialTheme.typography.bodySmall) }
            Button(
                onClick = {
                    val isPassword = authType == "password"
                    formError = when {
                        hostname.isBlank() -> "Hostname wajib diisi"
                        isPassword && password.isBlank() -> "Password root wajib diisi"
                        !isPassword && sshPublicKey.isBlank() -> "SSH public key wajib diisi"
                        else -> null
                    }
                    if (formError == null) {
                        onCreate(
                            os, plan, zone, hostname.trim(), authType,
                            if (isPassword) password else "",
                            if (isPassword) "" else sshPublicKey.trim(),
                            if (isPassword) "" else sshPrivateKey.trim(),
                            script.takeIf { it.isNotBlank() }
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = UpCloudCyan, contentColor = Color.Black)
            ) {
                Icon(imageVector = AppIcons.RocketLaunch, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text("Deploy Sekarang", fontWeight = FontWeight.Bold)
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> OptionChips(title: String, options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Text(title, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { option ->
            FilterChip(
                selected = option == selected,
                onClick = { onSelect(option) },
                label = { Text(label(option)) },
                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = UpCloudCyan.copy(alpha = 0.2f))
            )
        }
    }
}
