/*
 * Checks how HumanReadableError turns UpCloud failures into Indonesian messages for the user.
 * fromResponse takes a status code and a raw body. In these cases a known error_code wins over the
 * message; otherwise a message is taken from nested, top-level or embedded JSON. The status code's
 * default text is used when the body yields nothing usable. parse takes a throwable: an
 * HttpException is mapped by its status, network exceptions get fixed texts, and plain exceptions
 * have their message searched for an HTTP code and JSON.
 */
package com.example.data

import com.example.data.remote.HumanReadableError
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketTimeoutException
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class HumanReadableErrorTest {
    /**
     * The expected illegal-state text, produced both by a 409 body and by a 409 found in an
     * exception message.
     */
    private val illegalState = "Server sedang tidak dalam status yang sesuai untuk operasi ini (misal: server sudah menyala atau sedang proses booting/shutdown). Coba tunggu beberapa detik lalu segarkan."

    @Test
    fun errorBodiesAndStatusCodes() {
        val r = HumanReadableError
        // A known error_code wins: the message "x" is ignored.
        assertEquals(illegalState, r.fromResponse(409, """{"error":{"error_code":"server_state_illegal","error_message":"x"}}"""))
        assertEquals("Alamat IP tidak ditemukan pada akun ini.", r.fromResponse(404, """{"error":{"message":"IP address not found"}}"""))
        // An unknown code falls through to the message, with its square brackets removed.
        assertEquals("Plan tidak ada", r.fromResponse(400, """{"error":{"error_code":"PLAN_INVALID","error_message":"Plan [tidak] ada"}}"""))
        // An error value that is not an object is returned as its text.
        assertEquals("42", r.fromResponse(400, """{"error":42}"""))
        // JSON embedded in surrounding text is still found.
        assertEquals("Kuota habis", r.fromResponse(400, """gagal: {"error_message":"Kuota habis"} (akhir)"""))
        assertEquals("Disk penuh", r.fromResponse(500, """{"message":"Disk penuh"}"""))
        // An empty message falls back to the 404 text.
        assertEquals("Data server atau resource yang diminta tidak ditemukan di UpCloud.", r.fromResponse(404, """{"error":{"error_message":""}}"""))
        // Two back-to-back objects do not parse as one, so the 429 text is used.
        assertEquals("Terlalu banyak permintaan dalam waktu singkat. Harap tunggu sejenak.", r.fromResponse(429, """{"a":1}{"b":2}"""))
        assertEquals("Server UpCloud sedang mengalami gangguan atau proses pemeliharaan. Silakan coba beberapa saat lagi.", r.fromResponse(503, null))
        // A body that is not JSON, with a code that has no text of its own, gets the generic text
        // with the code in it.
        assertEquals("Operasi gagal diproses oleh server UpCloud (Kode: 418).", r.fromResponse(418, "teh"))
    }

    @Test
    fun exceptionKinds() {
        val r = HumanReadableError
        val body = """{"error":{"error_code":"AUTHENTICATION_FAILED","error_message":"Authentication failed"}}"""
        assertEquals("Autentikasi gagal. Token API tidak valid atau sudah kedaluwarsa.", r.parse(HttpException(Response.error<Unit>(401, body.toResponseBody()))))
        // An empty body on a 403 still gets the text for its status.
        assertEquals("Akses ditolak. Token ini tidak memiliki hak akses untuk tindakan ini.", r.parse(HttpException(Response.error<Unit>(403, "".toResponseBody()))))
        assertEquals("Terjadi kesalahan internal. Silakan coba kembali.", r.parse(null))
        assertEquals("Waktu koneksi ke server UpCloud habis (timeout). Silakan periksa jaringan internet Anda dan coba lagi.", r.parse(SocketTimeoutException()))
        assertEquals("Tidak dapat terhubung ke server UpCloud. Pastikan perangkat Anda terhubung ke internet.", r.parse(ConnectException()))
        assertEquals("Perintah berhasil dikirim ke server UpCloud.", r.parse(EOFException()))
        // A plain exception's message is searched for its HTTP status.
        assertEquals("Resource VPS atau IP tidak ditemukan di akun UpCloud.", r.parse(Exception("HTTP 404 Not Found")))
        assertEquals(illegalState, r.parse(Exception("""HTTP 409 {"error":{"error_message":"Illegal state"}}""")))
        // Brackets, braces and quotes are removed and the result trimmed: " [gagal] {\"x " becomes
        // "gagal x".
        assertEquals("gagal x", r.parse(Exception(" [gagal] {\"x ")))
        // An exception without a message gets the unknown-error text.
        assertEquals("Terjadi kesalahan yang tidak diketahui. Silakan coba lagi.", r.parse(Exception()))
    }
}
