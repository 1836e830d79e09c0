/*
 * Holds one server's details parsed from JSON by a generated Moshi adapter, with every field
 * except uuid optional and null by default. The computed properties merge two parallel sets of
 * console fields, preferring the remote_access values over the vnc ones.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The Json annotations map snake_case keys onto these properties.
 */
@JsonClass(generateAdapter = true)
data class ServerDetail(
    val uuid: String,
    val title: String? = null,
    val hostname: String? = null,
    val zone: String? = null,
    val plan: String? = null,
    val state: String? = null,
    val vnc: String? = null,
    @Json(name = "vnc_host") val vncHost: String? = null,
    @Json(name = "vnc_port") val vncPort: String? = null,
    @Json(name = "vnc_password") val vncPassword: String? = null,

    @Json(name = "remote_access_enabled") val remoteAccessEnabled: String? = null,
    @Json(name = "remote_access_type") val remoteAccessType: String? = null,
    @Json(name = "remote_access_host") val remoteAccessHost: String? = null,
    @Json(name = "remote_access_port") val remoteAccessPort: String? = null,
    @Json(name = "remote_access_password") val remoteAccessPassword: String? = null,

    @Json(name = "core_number") val coreNumber: Int? = null,
    @Json(name = "memory_amount") val memoryAmount: Int? = null,
    @Json(name = "ip_addresses") val ipAddresses: ServerIpAddressesWrapper? = null,
    @Json(name = "storage_devices") val storageDevices: ServerStorageDevicesWrapper? = null
) {
    /**
     * Each effective getter treats a blank value as absent: remoteAccessHost " " with vncHost "h"
     * yields "h", and both blank yields null.
     */
    val effectiveVncHost: String? get() {
        return remoteAccessHost?.takeIf { it.isNotBlank() } ?: vncHost?.takeIf { it.isNotBlank() }
    }

    val effectiveVncPort: String? get() {
        return remoteAccessPort?.takeIf { it.isNotBlank() } ?: vncPort?.takeIf { it.isNotBlank() }
    }

    val effectiveVncPassword: String? get() {
        return remoteAccessPassword?.takeIf { it.isNotBlank() } ?: vncPassword?.takeIf { it.isNotBlank() }
    }

    /**
     * A flag counts only as yes, true or on in any case, and a null flag compares false; a
     * non-blank effective host alone also enables it.
     */
    val isVncEnabled: Boolean get() {
        return remoteAccessEnabled.equals("yes", ignoreCase = true) || remoteAccessEnabled.equals("true", ignoreCase = true) || remoteAccessEnabled.equals("on", ignoreCase = true) ||
               vnc.equals("yes", ignoreCase = true) || vnc.equals("true", ignoreCase = true) || vnc.equals("on", ignoreCase = true) ||
               effectiveVncHost?.isNotBlank() == true
    }
}
