/*
 * Wraps a Firebase auth listener as a Compose effect result whose dispose call unregisters that
 * listener from the default FirebaseAuth instance.
 */
package com.example

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth

class AuthStateListenerDisposable(private val listener: FirebaseAuth.AuthStateListener) : DisposableEffectResult {
    override fun dispose() {
        Firebase.auth.removeAuthStateListener(listener)
    }
}
