/*
 * Describes one donation choice: a nullable amount alongside its label, description and icon text.
 */
package com.example.ui.screens

data class DonationNominal(
    val amount: Long?,
    val label: String,
    val description: String,
    val icon: String
)
