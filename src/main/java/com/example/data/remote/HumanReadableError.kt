/*
 * Turns failures from the remote API layer into short user-facing messages in Indonesian. parse
 * sorts a Throwable by type: HTTP errors go to fromResponse with their status code and error body,
 * timeouts and connection failures get fixed texts, and anything else goes to cleanMessage.
 * fromResponse and cleanMessage run the same chain: extractJsonMessage pulls a code and message
 * out of any JSON block, mapUpCloudError looks for a known code or phrase, and cleanRawText strips
 * leftover JSON symbols. Only when that chain yields nothing do they fall back to status-code or
 * prefix texts. The object holds no state.
 */
package com.example.data.remote

import java.io.EOFException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

import org.json.JSONObject

import retrofit2.HttpException

object HumanReadableError {

    /**
     * code is null whenever the JSON had no non-empty error_code; message is never null but may be
     * blank, so callers check isNotBlank before showing it.
     */
    data class ExtractedError(val code: String?, val message: String)

    /**
     * Parse throwable to get a clean, human-readable error message in Indonesian.
     */
    fun parse(throwable: Throwable?): String {
        /**
         * A null throwable still gets a generic internal-error text, so callers always receive a
         * String.
         */
        if (throwable == null) {
            return "Terjadi kesalahan internal. Silakan coba kembali."
        }

        return when (throwable) {
            is HttpException -> {
                val code = throwable.code()
                // Reading the error body can throw, and any failure counts as having no body, so
                // fromResponse falls back on the status code alone. An OkHttp body can be consumed
                // only once, so this read uses it up.
                val bodyStr = try {
                    throwable.response()?.errorBody()?.string()
                } catch (e: Throwable) {
                    null
                }
                fromResponse(code, bodyStr)
            }
            is SocketTimeoutException, is TimeoutException -> {
                "Waktu koneksi ke server UpCloud habis (timeout). Silakan periksa jaringan internet Anda dan coba lagi."
            }
            is UnknownHostException, is ConnectException -> {
                "Tidak dapat terhubung ke server UpCloud. Pastikan perangkat Anda terhubung ke internet."
            }
            is EOFException -> {
                "Perintah berhasil dikirim ke server UpCloud."
            }
            else -> {
                // Other throwables may carry JSON or an "HTTP 4xx" prefix in their message, and
                // cleanMessage checks for both.
                cleanMessage(throwable.message)
            }
        }
    }

    /**
     * Parse HTTP response payload.
     */
    fun fromResponse(code: Int, rawBody: String?): String {
        // JSON in the body wins over the status code: a 409 whose body holds
        // {"error":{"error_code":"SERVER_STATE_ILLEGAL"}} returns the mapped state text, not the
        // generic 409 text.
        val extracted = extractJsonMessage(rawBody)
        if (extracted != null) {
            val specificOrNull = mapUpCloudError(extracted.code, extracted.message)
            if (specificOrNull != null) {
                return specificOrNull
            }
            // A message with no mapping is still shown, after its JSON symbols and key labels are
            // stripped.
            if (extracted.message.isNotBlank()) {
                return cleanRawText(extracted.message)
            }
        }

        // Reached when the body is null, holds no JSON block, has no recognised key, or its
        // message is blank. An unlisted code such as 418 gets the generic text with the number
        // appended.
        return when (code) {
            401 -> "Autentikasi gagal. API Token tidak valid atau izin akses dicabut."
            403 -> "Akses ditolak. Token ini tidak memiliki hak akses untuk tindakan ini."
            404 -> "Data server atau resource yang diminta tidak ditemukan di UpCloud."
            409 -> "Status server sedang dalam proses transisi atau sibuk. Silakan tunggu beberapa detik lalu segarkan."
            400 -> "Permintaan tidak valid atau data parameter tidak sesuai."
            429 -> "Terlalu banyak permintaan dalam waktu singkat. Harap tunggu sejenak."
            500, 502, 503, 504 -> "Server UpCloud sedang mengalami gangguan atau proses pemeliharaan. Silakan coba beberapa saat lagi."
            else -> "Operasi gagal diproses oleh server UpCloud (Kode: $code)."
        }
    }

    /**
     * Fallback string cleaner that removes JSON wrapping characters.
     */
    fun cleanMessage(raw: String?): String {
        // Null, empty and whitespace-only messages all get the generic unknown-error text.
        if (raw.isNullOrBlank()) {
            return "Terjadi kesalahan yang tidak diketahui. Silakan coba lagi."
        }

        // Check if raw message contains JSON
        if (raw.contains("{") && raw.contains("}")) {
            // Only text holding both braces is tried as JSON, using the same extract, map and
            // clean order as fromResponse.
            val extracted = extractJsonMessage(raw)
            if (extracted != null) {
                val specificOrNull = mapUpCloudError(extracted.code, extracted.message)
                if (specificOrNull != null) {
                    return specificOrNull
                }
                if (extracted.message.isNotBlank()) {
                    return cleanRawText(extracted.message)
                }
            }
        }

        // The prefix checks run on trimmed text and ignore case, so " http 404 Not Found" still
        // matches the 404 text.
        val cleaned = raw.trim()
        // Match some common patterns
        if (cleaned.startsWith("HTTP 409", ignoreCase = true)) {
            return "Server sedang dalam proses transisi atau sibuk. Silakan tunggu beberapa saat lalu segarkan halaman."
        }
        if (cleaned.startsWith("HTTP 401", ignoreCase = true)) {
            return "Autentikasi gagal. Periksa kembali token API akun Anda."
        }
        if (cleaned.startsWith("HTTP 403", ignoreCase = true)) {
            return "Akses ditolak oleh UpCloud API."
        }
        if (cleaned.startsWith("HTTP 404", ignoreCase = true)) {
            return "Resource VPS atau IP tidak ditemukan di akun UpCloud."
        }
        if (cleaned.startsWith("HTTP 500", ignoreCase = true) || 
            cleaned.startsWith("HTTP 502", ignoreCase = true) ||
            cleaned.startsWith("HTTP 503", ignoreCase = true)) {
            return "Server UpCloud sedang mengalami kendala sesaat."
        }

        // Strip out JSON wrapping symbols
        val stripped = cleaned
            .replace(Regex("[{}\"\\[\\]]"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()

        // Symbols become spaces before whitespace is collapsed, so ["a", "b"] turns into a , b.
        // Text made only of symbols, such as {}, ends up empty and gets the generic text.
        return if (stripped.isEmpty()) {
            "Operasi tidak dapat diselesaikan."
        } else {
            stripped
        }
    }

    /**
     * Safely extract JSON error details from raw strings.
     */
    fun extractJsonMessage(jsonStr: String?): ExtractedError? {
        // Null or blank input gives null, which sends callers to their fallback texts.
        if (jsonStr.isNullOrBlank()) return null
        return try {
            // Try to find a JSON block if the string contains pre/post text
            val startIdx = jsonStr.indexOf('{')
            // The block runs from the first '{' to the last '}', so in "Error: {...} end" the
            // outer text is dropped and nested objects stay whole.
            val endIdx = jsonStr.lastIndexOf('}')
            // Also rejects a '}' that comes before the first '{', as in "} x {".
            if (startIdx == -1 || endIdx <= startIdx) {
                return null
            }
            val validJson = jsonStr.substring(startIdx, endIdx + 1)
            // JSONObject throws on malformed text, and the catch below turns that into null.
            val json = JSONObject(validJson)

            // Keys are tried in this order: an "error" object, an "error" value of another kind, a
            // top-level "error_message", then "message". If none is present the result is null.
            if (json.has("error")) {
                val errObj = json.optJSONObject("error")
                if (errObj != null) {
                    // optString returns "" for absent keys, and takeIf turns that into a null
                    // code. The message falls back from error_message to message and can still end
                    // up "".
                    val errCode = errObj.optString("error_code").takeIf { it.isNotEmpty() }
                    val errMsg = errObj.optString("error_message").takeIf { it.isNotEmpty() }
                        ?: errObj.optString("message")
                    ExtractedError(errCode, errMsg)
                } else {
                    // "error" holds a non-object value, so {"error":"bad token"} gives message
                    // "bad token" with no code.
                    val errStr = json.optString("error")
                    ExtractedError(null, errStr)
                }
            } else if (json.has("error_message")) {
                ExtractedError(
                    code = json.optString("error_code").takeIf { it.isNotEmpty() },
                    message = json.optString("error_message")
                )
            } else if (json.has("message")) {
                ExtractedError(null, json.optString("message"))
            } else {
                null
            }
        } catch (e: Exception) {
            // Any parsing failure yields null, so this function never throws.
            null
        }
    }

    /**
     * Maps specific UpCloud API error codes and messages to nice, friendly Indonesian messages.
     * Returns null if no specific mapping is found.
     */
    fun mapUpCloudError(code: String?, message: String): String? {
        // A null code becomes "", which equals no listed code, so only message phrases can match.
        // Codes are compared upper-case and messages are searched lower-case.
        val normalizedCode = code?.uppercase() ?: ""
        val normalizedMsg = message.lowercase()

        // Checks run in this order and the first match wins. Code SERVER_NOT_FOUND with message
        // "insufficient credits" returns the credit text, because that check comes earlier.
        if (normalizedCode == "SERVER_STATE_ILLEGAL" || normalizedMsg.contains("illegal state")) {
            return "Server sedang tidak dalam status yang sesuai untuk operasi ini (misal: server sudah menyala atau sedang proses booting/shutdown). Coba tunggu beberapa detik lalu segarkan."
        }
        // Any message containing "credits" or "insufficient" matches here, even when no code is
        // given.
        if (normalizedCode == "INSUFFICIENT_CREDITS" || normalizedCode == "INSUFFICIENT_FUNDS" || 
            normalizedMsg.contains("insufficient") || normalizedMsg.contains("credits")) {
            return "Saldo akun UpCloud tidak mencukupi untuk melakukan tindakan ini. Harap isi ulang saldo akun Anda."
        }
        if (normalizedCode == "STORAGE_BUSY" || normalizedMsg.contains("storage busy")) {
            return "Penyimpanan disk VPS sedang sibuk memproses antrean. Harap tunggu sebentar lalu coba kembali."
        }
        if (normalizedCode == "RESOURCE_BUSY" || normalizedMsg.contains("resource busy")) {
            return "Resource server sedang sibuk. Mohon tunggu beberapa detik."
        }
        if (normalizedCode == "FIREWALL_RULE_LIMIT_REACHED" || normalizedMsg.contains("firewall rule limit")) {
            return "Batas maksimal aturan firewall telah tercapai."
        }
        if (normalizedCode == "IP_ADDRESS_NOT_FOUND" || normalizedMsg.contains("ip address not found")) {
            return "Alamat IP tidak ditemukan pada akun ini."
        }
        if (normalizedCode == "SERVER_NOT_FOUND" || normalizedMsg.contains("server not found")) {
            return "Instance VPS tidak ditemukan."
        }
        if (normalizedCode == "AUTHENTICATION_FAILED" || normalizedMsg.contains("authentication failed")) {
            return "Autentikasi gagal. Token API tidak valid atau sudah kedaluwarsa."
        }
        if (normalizedCode == "ACTION_INVALID" || normalizedMsg.contains("action invalid")) {
            return "Tindakan ini tidak diizinkan pada status server saat ini."
        }

        // Null tells callers to fall back to showing the extracted message itself.
        return null
    }

    /**
     * Removes technical symbols from customized text error messages.
     */
    fun cleanRawText(msg: String): String {
        // Symbols are removed without adding spaces, and the key labels are removed anywhere in
        // the text. "{error_message: Disk full}" becomes "error_message: Disk full", then " Disk
        // full", then "Disk full".
        return msg.replace(Regex("[{}\"\\[\\]]"), "")
            .replace("error_message:", "")
            .replace("error_code:", "")
            .replace("error:", "")
            .trim()
    }
}
