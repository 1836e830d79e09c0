package com.example.ui.auth

import android.content.Context
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.NoCredentialException
import com.example.R
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.Firebase
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.auth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Google sign-in through Credential Manager, whose ID token signs in to Firebase Auth. Every
 * callback runs on the caller's scope; a credential request that never answers is given up after
 * a bounded wait.
 */
object AuthManager {

    private const val CREDENTIAL_TIMEOUT_MS = 30_000L

    /** Silent sign-in at launch: only an account that already signed in here, picked without UI. */
    fun attemptAutoSignIn(
        context: Context,
        credentialManager: CredentialManager,
        onSignedIn: () -> Unit,
        onError: (String) -> Unit,
        scope: CoroutineScope
    ) {
        if (Firebase.auth.currentUser != null) {
            onSignedIn()
            return
        }
        signIn(context, credentialManager, authorizedOnly = true, onSignedIn, onError, scope)
    }

    /** The sign-in button: any Google account on the device. */
    fun signInWithGoogle(
        context: Context,
        credentialManager: CredentialManager,
        onSignedIn: () -> Unit,
        onError: (String) -> Unit,
        scope: CoroutineScope
    ) = signIn(context, credentialManager, authorizedOnly = false, onSignedIn, onError, scope)

    fun signOut(context: Context, credentialManager: CredentialManager, onSignedOut: () -> Unit, scope: CoroutineScope) {
        scope.launch {
            Firebase.auth.signOut()
            // Clearing the credential state stops the next launch from picking the account silently.
            withTimeoutOrNull(CREDENTIAL_TIMEOUT_MS) {
                runCatching { credentialManager.clearCredentialState(ClearCredentialStateRequest()) }
            }
            onSignedOut()
        }
    }

    private fun signIn(
        context: Context,
        credentialManager: CredentialManager,
        authorizedOnly: Boolean,
        onSignedIn: () -> Unit,
        onError: (String) -> Unit,
        scope: CoroutineScope
    ) {
        val option = GetGoogleIdOption.Builder()
            .setServerClientId(context.getString(R.string.default_web_client_id))
            .setFilterByAuthorizedAccounts(authorizedOnly)
            .setAutoSelectEnabled(authorizedOnly)
            .build()
        val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
        scope.launch {
            try {
                val response = withTimeoutOrNull(CREDENTIAL_TIMEOUT_MS) { credentialManager.getCredential(context, request) }
                val credential = response?.credential
                if (response == null) {
                    onError("Layanan akun Google tidak merespons. Silakan coba lagi.")
                } else if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    val googleId = GoogleIdTokenCredential.createFrom(credential.data)
                    Firebase.auth.signInWithCredential(GoogleAuthProvider.getCredential(googleId.idToken, null)).await()
                    onSignedIn()
                } else {
                    onError("Kredensial yang diterima bukan akun Google.")
                }
            } catch (e: GetCredentialCancellationException) {
                onError("Login Google dibatalkan.")
            } catch (e: NoCredentialException) {
                onError("Tidak ada akun Google yang tersedia di perangkat ini.")
            } catch (e: Exception) {
                onError("Login gagal: ${e.message ?: e.javaClass.simpleName}")
            }
        }
    }
}
