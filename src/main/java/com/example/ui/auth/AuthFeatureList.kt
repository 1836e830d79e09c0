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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.ui.theme.AppIcons
import com.example.ui.theme.upCloudCyan
import com.example.ui.theme.upCloudGreen
import com.example.ui.theme.upCloudPurpleLight

@Composable
private fun ColumnScope.AuthFeatureList() {
    // Rows sit 14 dp apart inside an 18 dp inset and stay left-aligned, so the icons line up in
    // one column.
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each row takes an icon, a title, a description and an accent colour, in that order; the
        // texts are shown exactly as written.
        FeatureRow(AppIcons.cloudSync, "Sinkronisasi Real-Time", "Akun & password VPS tersimpan otomatis ke Firebase Firestore", upCloudCyan)
        FeatureRow(AppIcons.storage, "Manajemen VPS Lengkap", "Buat server, resize spek, start, stop, restart, & akses VNC", upCloudPurpleLight)
        FeatureRow(AppIcons.security, "Firewall & IP Manager", "Preset firewall cepat (Default, Web, DB, Trial Mode)", upCloudGreen)
        // Color takes ARGB here, so the leading FF keeps this accent fully opaque.
        FeatureRow(Icons.Default.Lock, "Multi-Akun & Vault", "Simpan banyak token API UpCloud dengan pergantian instan", Color(0xFFF59E0B))
    }
}
