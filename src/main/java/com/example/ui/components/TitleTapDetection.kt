/*
 * Turns pointer input on the title into a hidden trigger. A long press fires onSecretAdminTrigger
 * at once, and quick repeated taps fire it too. Tap time and count live in state objects that the
 * caller passes in and keeps.
 */
package com.example.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectTitleTaps(
    onSecretAdminTrigger: (() -> Unit)?,
    lastTitleClickTime: MutableLongState,
    titleClickCount: MutableIntState
) {
    // For example, taps at 0, 300 and 700 ms reach a count of 3, fire the trigger and reset the
    // count to 0. A gap of 500 ms or more restarts the count at 1.
    detectTapGestures(
        onLongPress = { onSecretAdminTrigger?.invoke() },
        onTap = {
            // Three taps, each within 500 ms of the previous one, fire the trigger
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastTitleClickTime.longValue < 500L) { titleClickCount.intValue++; if (titleClickCount.intValue >= 3) { titleClickCount.intValue = 0; onSecretAdminTrigger?.invoke() } }
            else { titleClickCount.intValue = 1 }
            lastTitleClickTime.longValue = currentTime
        }
    )
}
