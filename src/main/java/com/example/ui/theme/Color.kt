/*
 * Defines the app's fixed palette as top-level Compose colors: accent hues first, then parallel
 * dark and light sets for background, surface, text and outline. Each literal is in 0xAARRGGBB
 * form. Every value here starts with FF, so all colors are fully opaque.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Core UpCloud Color Scheme
val UpCloudCyan = Color(0xFF00E5FF)
val UpCloudCyanDark = Color(0xFF00B4D8)
val UpCloudPurple = Color(0xFF7B2CBF)
val UpCloudPurpleLight = Color(0xFFA855F7)
val UpCloudGreen = Color(0xFF10B981)
val UpCloudRed = Color(0xFFEF4444)
val UpCloudYellow = Color(0xFFF59E0B)

// Dark Mode Background & Surface
val DarkBackground = Color(0xFF090D16)
val DarkSurface = Color(0xFF111827)
val DarkSurfaceVariant = Color(0xFF1E293B)
/**
 * Only the dark set has a surface-container shade; the light set has no counterpart.
 */
val DarkSurfaceContainer = Color(0xFF151E2E)
val DarkOnBackground = Color(0xFFF1F5F9)
val DarkOnSurface = Color(0xFFE2E8F0)
val DarkOnSurfaceVariant = Color(0xFF94A3B8)
val DarkOutline = Color(0xFF334155)

// Light Mode Background & Surface
val LightBackground = Color(0xFFF8FAFC)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFF1F5F9)
val LightOnBackground = Color(0xFF0F172A)
val LightOnSurface = Color(0xFF1E293B)
val LightOnSurfaceVariant = Color(0xFF64748B)
val LightOutline = Color(0xFFCBD5E1)
