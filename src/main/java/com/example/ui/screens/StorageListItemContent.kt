/*
 * Renders the body of a card for one StorageItem as a Compose column: a header row with a storage
 * icon, the title and an uppercase type badge, then a row of tier, size and state chips, then the
 * UUID in small monospace text. The class is itself a composable function of ColumnScope, so an
 * instance can be passed wherever such a content lambda is expected. Every chip goes through
 * storageChipText, which fixes padding and label style, while each wrapper picks the text, a
 * fallback for a null field and the colour.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.StorageItem
import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudCyan
import com.example.ui.theme.UpCloudGreen

// ─────────────────────────────────────────────
// Card body of one storage disk
// ─────────────────────────────────────────────
class StorageListItemContent(private val st: StorageItem) : @Composable (ColumnScope) -> Unit {
    /**
     * The received ColumnScope is not used; the content lays itself out in its own padded Column
     * nested inside the caller's.
     */
    @Composable
    override fun invoke(scope: ColumnScope) = run {
        Column(
            modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            // Title and type
            Row(
                modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
            ) {
                // Grouping the icon and title in an inner row lets SpaceBetween push only the type
                // badge to the right edge.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null content description marks the icon as decorative, so accessibility
                    // services skip it and read the title instead.
                    Icon(imageVector = AppIcons.Storage, contentDescription = null, modifier = Modifier.size(18.dp), tint = UpCloudCyan)
                    Spacer(Modifier.width(8.dp))
                    // A null title falls back to "Storage Disk", so the header never renders
                    // empty.
                    Text(
                        text = st.title ?: "Storage Disk",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                    )
                }
                // The badge fills with its own text cyan at 15% alpha, giving a tinted rounded
                // pill behind the label.
                Surface(shape = RoundedCornerShape(6.dp), color = UpCloudCyan.copy(alpha = 0.15f)) { storageTypeLabel(st) }
            }
            Spacer(Modifier.height(8.dp))
            // Tier, size and state chips
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top
            ) {
                // Tier and size share the neutral surfaceVariant colour, while the state chip gets
                // a green tint.
                Surface(shape = RoundedCornerShape(4.dp), color = MaterialTheme.colorScheme.surfaceVariant) { storageTierChip(st) }
                Surface(shape = RoundedCornerShape(4.dp), color = MaterialTheme.colorScheme.surfaceVariant) { storageSizeChip(st) }
                Surface(shape = RoundedCornerShape(4.dp), color = UpCloudGreen.copy(alpha = 0.15f)) { storageStatusChip(st) }
            }
            Spacer(Modifier.height(6.dp))
            // Alpha 0.7 dims the identifier below the chip labels, and monospace keeps its
            // characters evenly spaced.
            Text(
                text = "UUID: ${st.uuid}", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace)
            )
        }
    }
}

// Card chips: type, tier, size and state
@Composable
private fun storageChipText(text: String, color: Color) {
    // This padding sits inside each wrapping Surface, so the coloured area extends 6dp beyond the
    // text on each side and 2dp above and below.
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold)
    )
}

/**
 * A null type becomes "disk", and the result is uppercased, so it shows as DISK.
 */
@Composable
private fun storageTypeLabel(st: StorageItem) = storageChipText((st.type ?: "disk").uppercase(), UpCloudCyan)

@Composable
private fun storageTierChip(st: StorageItem) = storageChipText(st.tier ?: "standard", MaterialTheme.colorScheme.onSurfaceVariant)

/**
 * A null size shows as "0 GB"; any other value is printed as given, with no unit conversion.
 */
@Composable
private fun storageSizeChip(st: StorageItem) = storageChipText("${st.size ?: 0} GB", MaterialTheme.colorScheme.onSurfaceVariant)

/**
 * A null state shows "unknown", and the chip is green whatever the state is.
 */
@Composable
private fun storageStatusChip(st: StorageItem) = storageChipText(st.state ?: "unknown", UpCloudGreen)
