// Stand-in for Firebase Auth (com.google.firebase:firebase-auth, not served by the registry): a
// sign-in service, so no server is asked. signInWithCredential decodes the Google ID token (an
// unsigned JWT whose payload holds "sub", "email" and "name") and signs that user in, in memory.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseException
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * Holds the signed-in user in memory; a successful sign-in or a sign-out calls each listener
 * synchronously on the caller's thread.
 */
class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    @Volatile
    var currentUser: FirebaseUser? = null
        private set
    private val listeners = CopyOnWriteArrayList<AuthStateListener>()

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val user = try {
            // Unlike Firebase, which checks the credential on its servers, this reads the token's
            // payload locally, verifies no signature, and returns an already completed Task.
            val payload = JSONObject(String(Base64.decode(credential.idToken.orEmpty().split('.')[1], Base64.URL_SAFE)))
            val uid = payload.getString("sub").ifBlank { throw IllegalArgumentException("empty sub") }
            FirebaseUser(uid, payload.optString("email").ifEmpty { null }, payload.optString("name").ifEmpty { null })
        } catch (e: Exception) {
            return Tasks.forException(FirebaseAuthInvalidCredentialsException("The supplied auth credential is malformed ($e)"))
        }
        setUser(user)
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() = setUser(null)

    private fun setUser(user: FirebaseUser?) {
        currentUser = user
        listeners.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()

class FirebaseUser internal constructor(val uid: String, val email: String?, val displayName: String?)

class AuthResult internal constructor(val user: FirebaseUser?)

class AuthCredential internal constructor(internal val idToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}

class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)
