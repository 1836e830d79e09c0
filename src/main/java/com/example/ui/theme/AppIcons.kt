/*
 * Gathers Material filled icons into one object so screens refer to AppIcons names instead of
 * importing each icon themselves. Most entries keep the Material name unchanged. A few expose a
 * different name for an existing icon, and two names resolve to the same vector. Changing which
 * icon a name shows means editing only that name's line here.
 */
package com.example.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Casino
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DesktopWindows
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Memory
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.VolunteerActivism
import androidx.compose.material.icons.filled.ZoomIn

/**
 * Kotlin assigns these properties once, when the object is first accessed, and every later read
 * returns that same stored reference.
 */
object AppIcons {
    val CloudSync = Icons.Filled.CloudSync
    val Security = Icons.Filled.Security
    val Visibility = Icons.Filled.Visibility
    val VisibilityOff = Icons.Filled.VisibilityOff
    val ContentCopy = Icons.Filled.ContentCopy
    val CloudOff = Icons.Filled.CloudOff
    val Dns = Icons.Filled.Dns
    val Storage = Icons.Filled.Storage
    val Memory = Icons.Filled.Memory
    val Place = Icons.Filled.Place
    val RestartAlt = Icons.Filled.RestartAlt
    val Stop = Icons.Filled.Stop
    val ChevronRight = Icons.Filled.ChevronRight
    val Edit = Icons.Filled.Edit
    val DesktopWindows = Icons.Filled.DesktopWindows
    val RocketLaunch = Icons.Filled.RocketLaunch
    val Casino = Icons.Filled.Casino
    val Public = Icons.Filled.Public
    val Cloud = Icons.Filled.Cloud
    val ManageAccounts = Icons.Filled.ManageAccounts
    val Delete = Icons.Filled.Delete
    /**
     * The name Key is served by the Lock icon.
     */
    val Key = Icons.Filled.Lock
    /**
     * FileDownload points at the Share vector, the same one the Share entry below uses, so both
     * names render identically.
     */
    val FileDownload = Icons.Filled.Share
    /**
     * QrCode is served by the QrCode2 variant.
     */
    val QrCode = Icons.Filled.QrCode2
    val VolunteerActivism = Icons.Filled.VolunteerActivism
    val Favorite = Icons.Filled.Favorite
    val Fullscreen = Icons.Filled.Fullscreen
    val ZoomIn = Icons.Filled.ZoomIn
    /**
     * Shares its vector with FileDownload above; repointing either line leaves the other
     * unchanged.
     */
    val Share = Icons.Filled.Share
    val Check = Icons.Filled.Check
}
