/*
 * Stand-in for the device's Google account provider (Google Play services behind Credential
 * Manager): a plain CredentialProvider that hands out a Google ID token credential for the
 * stand-in account set here. The ID token is an unsigned JWT whose payload carries sub, email and
 * name; the Firebase Auth stand-in reads it. Runs register this class as the provider (see
 * README, "Start").
 */
package com.example.stubs.google

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import org.json.JSONObject

class StandInGoogleAccountProvider(@Suppress("unused") private val context: Context) : CredentialProvider {

    data class Account(val sub: String, val email: String, val name: String)

    companion object {
        /** The Google account signed in on the device; null means the device has none. */
        @Volatile
        var deviceAccount: Account? = Account("100000000000000000001", "pengguna.demo@gmail.com", "Pengguna Demo")

        // Accounts that signed in to this app before, and whether the next request may pick one
        // without asking (cleared by sign-out, as clearCredentialState does)
        private val authorizedAccounts = ConcurrentHashMap.newKeySet<String>()
        @Volatile
        private var autoSelectAllowed = true

        fun idToken(account: Account, audience: String): String {
            val encoder = Base64.getUrlEncoder().withoutPadding()
            val header = JSONObject().put("alg", "none").put("typ", "JWT").toString()
            val payload = JSONObject().put("iss", "https://accounts.google.com").put("aud", audience)
                .put("sub", account.sub).put("email", account.email).put("name", account.name)
                .put("iat", System.currentTimeMillis() / 1000).toString()
            return encoder.encodeToString(header.toByteArray()) + "." + encoder.encodeToString(payload.toByteArray()) + "."
        }
    }

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        val account = deviceAccount
        val silentOnly = option?.filterByAuthorizedAccounts == true
        val error = when {
            option == null -> NoCredentialException("Permintaan tidak meminta akun Google")
            account == null -> NoCredentialException("Tidak ada akun Google di perangkat")
            silentOnly && (account.email !in authorizedAccounts || !autoSelectAllowed) ->
                NoCredentialException("Belum ada akun Google yang pernah masuk ke aplikasi ini")
            else -> null
        }
        if (error != null || option == null || account == null) {
            executor.execute { callback.onError(error ?: NoCredentialException()) }
            return
        }
        authorizedAccounts.add(account.email)
        autoSelectAllowed = true
        val credential = GoogleIdTokenCredential.Builder()
            .setId(account.email)
            .setDisplayName(account.name)
            .setIdToken(idToken(account, option.serverClientId))
            .build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Tidak didukung")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        autoSelectAllowed = false
        executor.execute { callback.onResult(null) }
    }
}
