package com.example.util

import android.util.Log
import com.jcraft.jsch.ChannelExec
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * SshProcessController
 * - Menjaga referensi channel JSch + OutputStream stdin
 * - Menyediakan fungsi kontrol (input, ENTER, CTRL+C, FORCE STOP)
 */
class SshProcessController {

    @Volatile private var channel: ChannelExec? = null
    @Volatile private var outputStream: OutputStream? = null

    @Volatile var isInterrupted = false
        private set

    @Volatile var forceDisconnected = false
        private set

    /**
     * SupervisorJob keeps one failed send from cancelling the other queued sends on this scope.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Pasang channel dan stdin baru, lalu reset status interrupt */
    internal fun attach(ch: ChannelExec?, os: OutputStream?) {
        channel = ch
        outputStream = os
        // A newly attached channel starts unflagged, so its first interrupt is soft again rather
        // than escalating to a force stop.
        isInterrupted = false
        forceDisconnected = false
    }

    /**
     * Kirim input ke stdin CLI (non-blocking).
     * onComplete dipanggil di Main thread.
     */
    fun sendInput(text: String, onComplete: ((Boolean) -> Unit)? = null) {
        ioScope.launch {
            val ok = try {
                outputStream?.let {
                    // Appends CR only when the text doesn't already end in CR or LF: "ls" becomes
                    // "ls\r", "ls\n" is sent as is, and "" becomes "\r".
                    val payload = if (!text.endsWith("\r") && !text.endsWith("\n")) "$text\r" else text
                    it.write(payload.toByteArray(Charsets.UTF_8))
                    it.flush()
                    true
                } ?: false
            } catch (e: Exception) {
                Log.e("SshProcessController", "Gagal kirim input stdin: $text", e)
                false
            }
            // Reports false when no stream is attached or the write throws.
            onComplete?.let { cb -> withContext(Dispatchers.Main) { cb(ok) } }
        }
    }

    /**
     * Kirim satu karakter + (opsional) ENTER.
     */
    fun sendChar(ch: Char, appendNewline: Boolean = true, onComplete: ((Boolean) -> Unit)? = null) {
        ioScope.launch {
            val ok = try {
                val os = outputStream
                if (os == null) {
                    false
                } else {
                    // With appendNewline, 'y' is sent as "y\r".
                    val payload = if (appendNewline) "$ch\r" else "$ch"
                    os.write(payload.toByteArray(Charsets.UTF_8))
                    os.flush()
                    true
                }
            } catch (e: Exception) {
                Log.e("SshProcessController", "Gagal kirim karakter: $ch", e)
                false
            }
            onComplete?.let { cb -> withContext(Dispatchers.Main) { cb(ok) } }
        }
    }

    /** Kirim ENTER (CR) ke stdin */
    fun sendEnter(onComplete: ((Boolean) -> Unit)? = null) {
        ioScope.launch {
            val ok = try {
                outputStream?.let {
                    // CR (0x0D)
                    it.write(13)
                    it.flush()
                    true
                } ?: false
            } catch (e: Exception) {
                Log.e("SshProcessController", "Gagal kirim ENTER", e)
                false
            }
            onComplete?.let { cb -> withContext(Dispatchers.Main) { cb(ok) } }
        }
    }

    /**
     * Kirim byte kontrol ke stdin (CTRL+C = 3, CTRL+D = 4, CTRL+Z = 26, dst).
     */
    fun sendControlByte(b: Byte, onComplete: ((Boolean) -> Unit)? = null) {
        ioScope.launch {
            val ok = try {
                outputStream?.let {
                    it.write(byteArrayOf(b))
                    it.flush()
                    true
                } ?: false
            } catch (e: Exception) {
                Log.e("SshProcessController", "Gagal kirim control byte: ${b.toInt()}", e)
                false
            }
            onComplete?.let { cb -> withContext(Dispatchers.Main) { cb(ok) } }
        }
    }

    /**
     * CTRL+C:
     * - Kirim 0x03 via stdin
     * - Kirim SIGINT ke channel
     *
     * force = true, atau interrupt kedua: langsung FORCE STOP juga (disconnect channel)
     */
    fun sendInterrupt(force: Boolean = false): Boolean {
        // Reports false when neither stdin nor a channel is attached.
        val attached = outputStream != null || channel != null
        // These writes run later on IO, so forceStop below can run before 0x03 or INT is sent.
        ioScope.launch {
            // 1) CTRL+C via stdin
            try {
                outputStream?.let {
                    it.write(3)
                    it.flush()
                }
            } catch (e: Exception) {
                Log.e("SshProcessController", "Gagal kirim CTRL+C", e)
            }

            // 2) SIGINT via channel
            try {
                channel?.sendSignal("INT")
            } catch (e: Exception) {
                Log.e("SshProcessController", "Gagal kirim SIGINT", e)
            }
        }

        // The flag is set only after this check, so the first call just interrupts and any later
        // call escalates to forceStop.
        if (force || isInterrupted) {
            forceStop()
        }

        isInterrupted = true
        return attached
    }

    /**
     * FORCE STOP:
     * - sendSignal("KILL")
     * - disconnect channel
     */
    fun forceStop(): Boolean {
        forceDisconnected = true
        isInterrupted = true

        return try {
            // Each step is wrapped separately so a failed KILL still lets disconnect run.
            runCatching { channel?.sendSignal("KILL") }
            runCatching { channel?.disconnect() }
            true
        } catch (e: Exception) {
            false
        }
    }
}
