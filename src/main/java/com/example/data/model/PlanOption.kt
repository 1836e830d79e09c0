/*
 * Holds one selectable plan entry; every field is required and none has a default.
 */
package com.example.data.model

data class PlanOption(
    val id: String,
    val name: String,
    val planId: String,
    val storageGb: Int,
    val tier: String
)
