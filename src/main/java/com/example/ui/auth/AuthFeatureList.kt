/*
 * Lays out a fixed vertical list of four feature highlights for the auth UI. Each row goes to
 * FeatureRow as an icon, an Indonesian title, a one-line description and a theme accent colour.
 * The ColumnScope receiver means it can only be called from inside another Column.
 */
package com.example.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudCyan
import com.example.ui.theme.UpCloudGreen
import com.example.ui.theme.UpCloudPurpleLight
import com.example.ui.theme.UpCloudYellow

@Composable
internal fun ColumnScope.AuthFeatureList() {
    // Spacing of 14 dp applies only between rows, while the 18 dp padding frames the whole list.
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        FeatureRow(AppIcons.CloudSync, "Sinkronisasi Real-Time", "Akun & password VPS tersimpan otomatis ke Firebase Firestore", UpCloudCyan)
        FeatureRow(AppIcons.Storage, "Manajemen VPS Lengkap", "Buat server, resize spek, start, stop, restart, & akses VNC", UpCloudPurpleLight)
        FeatureRow(AppIcons.Security, "Firewall & IP Manager", "Preset firewall cepat (Default, Web, DB, Trial Mode)", UpCloudGreen)
        // Unlike the other three rows, this icon comes from the Material icon set rather than
        // AppIcons.
        FeatureRow(Icons.Default.Lock, "Multi-Akun & Vault", "Simpan banyak token API UpCloud dengan pergantian instan", UpCloudYellow)
    }
}
