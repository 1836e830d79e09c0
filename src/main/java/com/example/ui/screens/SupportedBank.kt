/*
 * Pairs a bank name with its display color and a category string.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color

data class SupportedBank(val name: String, val color: Color, val category: String)
