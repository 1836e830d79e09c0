/*
 * Draws one firewall rule as a single row, with the rule's details in a column on the left and a
 * delete button on the right. The class holds the rule item and a delete callback. Content is an
 * extension on ColumnScope, so it can only be called inside a Column's content lambda. Deleting
 * hands the rule's position, converted to Int, to the callback.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.model.FirewallRuleItem
import com.example.ui.theme.UpCloudGreen
import com.example.ui.theme.UpCloudRed

class FirewallRuleContent(
    private val item: FirewallRuleItem,
    private val onDeleteRule: (Int) -> Unit
) {

    @Composable
    fun ColumnScope.Content() {
        // SpaceBetween pushes the text column to the start and the delete button to the end, and
        // the padding applies to the whole row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Badge Action (accept hijau, selain itu merah)
                    val actionText = item.action?.uppercase() ?: "ACCEPT"
                    // The comparison is case-sensitive against lowercase "accept", while the label
                    // text is uppercased separately for display.
                    val actionColor = if (item.action == "accept") UpCloudGreen else UpCloudRed
                    // The badge background is the action color at 15% alpha, so the full-strength
                    // text on top stays legible.
                    Surface(
                        shape = RoundedCornerShape(4.dp),
                        color = actionColor.copy(alpha = 0.15f)
                    ) {
                        Text(
                            text = actionText,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            style = MaterialTheme.typography.labelSmall,
                            color = actionColor
                        )
                    }

                    Spacer(modifier = Modifier.width(8.dp))

                    // With no comment, the title falls back to the position, e.g. position 3 gives
                    // "Aturan Posisi 3".
                    Text(
                        text = item.comment ?: "Aturan Posisi ${item.position}",
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(modifier = Modifier.height(4.dp))
                
                // Builds a summary such as "IN • IPv4 • tcp:22" from direction, family, protocol
                // and port. A null protocol shows "any", and the colon and port appear only when a
                // start port is set.
                Text(
                    text = "${item.direction?.uppercase()} • ${item.family} • ${item.protocol ?: "any"}${if (item.destinationPortStart != null) ":${item.destinationPortStart}" else ""}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // The delete button is rendered only when the rule has a position, because the
            // callback identifies the rule by that position.
            item.position?.let { pos ->
                IconButton(
                    onClick = { onDeleteRule(pos.toInt()) }
                ) {
                    Icon(
                        Icons.Rounded.Delete,
                        contentDescription = "Hapus",
                        tint = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
    }
}
