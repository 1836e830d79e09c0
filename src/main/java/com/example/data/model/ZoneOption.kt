/*
 * Plain value pairing an option id with a name, zone id and flag.
 */
package com.example.data.model

data class ZoneOption(val id: String, val name: String, val zoneId: String, val flag: String)
