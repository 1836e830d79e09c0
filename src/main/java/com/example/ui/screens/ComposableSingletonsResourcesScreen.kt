/*
 * Holds ready-made composable lambdas for a resources screen: an information card about storage
 * disks, an empty-list placeholder, and icons and button labels for copying and deleting an IP.
 * Each lambda is a val on an object, so it is created once and callers pass the same instance each
 * time. The card passes storageInfoContent in as its content slot. No state is shared between the
 * lambdas, and they need no call order.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.components.EmptyPlaceholder
import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudCyan
import com.example.ui.theme.UpCloudRed

/**
 * Holds only vals, so each lambda is built once when the object is first used and keeps a stable
 * reference across recompositions.
 */
internal object ComposableSingletonsResourcesScreen {
    /**
     * The body is one padded Row, so inside the Card's column it sits as a single child with a
     * 14dp inset on every side.
     */
    val storageInfoContent: @Composable (ColumnScope.() -> Unit) = { // Info Storage Card
        Row(
            modifier = Modifier.padding(14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The 2dp top padding applies inside the fixed 20dp size. That leaves an 18dp-high
            // area and moves the glyph down so it lines up with the title, because the row aligns
            // its children to Top.
            Icon(
                Icons.Default.Info,
                contentDescription = "Info Storage",
                tint = UpCloudCyan,
                modifier = Modifier
                    .size(20.dp)
                    .padding(top = 2.dp)
            )
            // Adds a fixed 10dp gap, so the text starts 14 + 20 + 10 = 44dp from the card's left
            // edge.
            Spacer(modifier = Modifier.width(10.dp))
            // The Column has no width modifier, so the Row gives it only the width left after the
            // icon and spacer, and the long body text wraps within that width.
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Fungsi Storage Disk di UpCloud",
                    style = MaterialTheme.typography.titleSmall.copy(
                        color = UpCloudCyan,
                        fontWeight = FontWeight.Bold
                    )
                )
                // onSurfaceVariant comes from the theme, so this text follows the active color
                // scheme. The 17.sp lineHeight replaces bodySmall's own line height.
                Text(
                    text = "Storage Disk adalah volume enterprise block storage (MaxIOPS SSD hingga 100.000 IOPS) yang terpasang pada VPS Anda. Digunakan sebagai partisi boot/root sistem operasi (OS Linux), database, dan direktori penyimpanan file. Kapasitas disk dapat diperbesar (resize) kapan saja tanpa kehilangan data.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    lineHeight = 17.sp
                )
            }
        }
    }

    /**
     * Uses storageInfoContent as the card content, which is why storageInfoContent has a
     * ColumnScope receiver. The fill is the same cyan at 8% alpha.
     */
    val storageInfoCard: @Composable (LazyItemScope.() -> Unit) = {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = UpCloudCyan.copy(alpha = 0.08f)),
            shape = RoundedCornerShape(12.dp),
            content = storageInfoContent
        )
    }
    /**
     * The LazyItemScope receiver means this lambda is written to be used directly as the body of a
     * lazy list item.
     */
    val emptyStoragePlaceholder: @Composable (LazyItemScope.() -> Unit) = {
        EmptyPlaceholder(
            icon = AppIcons.Storage,
            title = "Belum Ada Storage Terdaftar",
            description = "Disk penyimpanan akan otomatis terpasang saat Anda membuat instance VPS."
        )
    }

    /**
     * Null contentDescription marks this 32dp icon as decorative, so accessibility services skip
     * it. The icon in deleteIpIcon has a description instead.
     */
    val deleteIpDialogIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.Delete,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = UpCloudRed
        )
    }

    /**
     * RowScope receiver lets this and cancelText fill content slots typed RowScope.() -> Unit.
     */
    val confirmDeleteIpText: @Composable RowScope.() -> Unit = {
        Text("Ya, Hapus IP", color = Color.White, fontWeight = FontWeight.Bold)
    }

    /**
     * Sets no color, so the text takes the surrounding content color, unlike confirmDeleteIpText,
     * which forces white bold text.
     */
    val cancelText: @Composable RowScope.() -> Unit = {
        Text("Batal")
    }

    /**
     * The non-null description lets accessibility services announce the copy action. The tint is
     * the same cyan used by the storage card.
     */
    val copyIpIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.ContentCopy,
            contentDescription = "Copy IP",
            tint = UpCloudCyan
        )
    }

    /**
     * Uses the same Delete image and red tint as deleteIpDialogIcon, but keeps Icon's default size
     * and has a description.
     */
    val deleteIpIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.Delete,
            contentDescription = "Hapus IP",
            tint = UpCloudRed
        )
    }
}
