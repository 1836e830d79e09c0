/*
 * Holds the server list screen's reusable composable content: icon-and-label button bodies, three
 * icon-only action buttons and a link label. Each is an object property, so each lambda is created
 * once and the same instance is passed to every caller.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudCyan

// Shared button contents used by the server list screen.
internal object ComposableSingletonsServerListScreen {
    /**
     * The RowScope receiver means this must be used as content of a Row-based slot, such as a
     * button's content; the icon has no description because the bold text beside it names the
     * action.
     */
    internal val cleanStoragesButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = AppIcons.Delete,
            contentDescription = null,
            modifier = Modifier.size(13.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            text = "Bersihkan Storage",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Without a RowScope receiver, this lambda lays out its own Row, adding 14dp of horizontal
     * padding and a 6dp gap between icon and text.
     */
    internal val deployVpsButtonContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This icon is described as "Deploy" even though the text beside it is also read.
            Icon(imageVector = Icons.Default.Add, contentDescription = "Deploy", modifier = Modifier.size(18.dp))
            // copy keeps the rest of the theme's labelMedium style and overrides only size and
            // weight, which matches the "Kelola VPS" link.
            Text(
                text = "Deploy VPS",
                style = MaterialTheme.typography.labelMedium.copy(fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            )
        }
    }

    /**
     * This is icon-only, so its description is the only spoken label; it is 18dp, like the start
     * and stop icons.
     */
    internal val restartIcon: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.RestartAlt, contentDescription = "Restart", modifier = Modifier.size(18.dp))
    }

    internal val stopIcon: @Composable () -> Unit = {
        Icon(imageVector = AppIcons.Stop, contentDescription = "Stop", modifier = Modifier.size(18.dp))
    }

    internal val startIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.PlayArrow, contentDescription = "Start", modifier = Modifier.size(18.dp))
    }

    /**
     * The chevron needs no description because the text already names the action. Both use
     * UpCloudCyan so they read as one link.
     */
    internal val manageVpsLinkContent: @Composable RowScope.() -> Unit = {
        val style = MaterialTheme.typography.labelMedium.copy(fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Text(text = "Kelola VPS", color = UpCloudCyan, style = style)
        Spacer(modifier = Modifier.width(3.dp))
        Icon(imageVector = AppIcons.ChevronRight, contentDescription = null, modifier = Modifier.size(15.dp), tint = UpCloudCyan)
    }
}
