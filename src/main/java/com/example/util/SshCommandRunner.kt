/*
 * Runs a shell command or a downloaded installer script on a remote host over SSH through JSch,
 * and streams its output back one line at a time. Script input is first rewritten into a
 * raw-content URL where possible. A URL result is wrapped in a curl or wget pipe into bash, and
 * anything else runs as given. executeScript connects with a store that trusts a host key on first
 * sight, an optional proxy, and key or password login, then polls a PTY exec channel for output. A
 * given SshProcessController is attached to the channel and its stdin while the command runs and
 * is checked for a forced disconnect.
 */
package com.example.util

import android.util.Log
import com.example.data.remote.HumanReadableError
import com.jcraft.jsch.Channel
import com.jcraft.jsch.ChannelExec
import com.jcraft.jsch.HostKey
import com.jcraft.jsch.HostKeyRepository
import com.jcraft.jsch.JSch
import com.jcraft.jsch.ProxyHTTP
import com.jcraft.jsch.ProxySOCKS5
import com.jcraft.jsch.Session
import com.jcraft.jsch.jce.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction
import java.util.Properties

object SshCommandRunner {
    /**
     * Runs once, when the object is first used. Any failure while setting the JSch config is
     * swallowed, so the object still loads.
     */
    init {
        try {
            // Use JSch's JCE-backed random source and keep its class referenced
            JSch.setConfig("random", "com.jcraft.jsch.jce.Random")
            val randomClass = Random::class.java
            if (randomClass.name.isEmpty()) {
                Log.d("SSH", "Random class initialized")
            }
        } catch (e: Throwable) {
            // Ignored
        }
    }

    /**
     * Normalizes GitHub, GitLab, Pastebin, CodeBerg, and other hosting URLs
     * to their "raw" plain content endpoints for seamless installer execution.
     */
    fun normalizeScriptOrUrl(input: String): String {
        val trimmed = input.trim()
        if (!trimmed.startsWith("http://", ignoreCase = true) && !trimmed.startsWith("https://", ignoreCase = true)) {
            return trimmed
        }

        // The rules below apply in order to the same string, so a URL that matches several rules
        // is rewritten by each of them.
        var raw = trimmed

        // 1. GitHub file URLs:
        // https://github.com/owner/repo/blob/branch/file.sh
        // -> https://raw.githubusercontent.com/owner/repo/branch/file.sh
        if (raw.contains("github.com", ignoreCase = true) && raw.contains("/blob/")) {
            // The host test ignores case but the /blob/ path test does not, so a path written as
            // /BLOB/ is left as it is.
            raw = raw.replace("github.com", "raw.githubusercontent.com", ignoreCase = true)
                .replace("/blob/", "/")
        }

        // 2. GitLab file URLs:
        // https://gitlab.com/owner/repo/-/blob/branch/file.sh
        // -> https://gitlab.com/owner/repo/-/raw/branch/file.sh
        if (raw.contains("gitlab.com", ignoreCase = true) && raw.contains("/-/blob/")) {
            raw = raw.replace("/-/blob/", "/-/raw/")
        }

        // 3. Codeberg / CodeHub / Gitea file URLs:
        // https://codeberg.org/owner/repo/src/branch/file.sh
        // -> https://codeberg.org/owner/repo/raw/branch/file.sh
        if ((raw.contains("codeberg.org", ignoreCase = true) || raw.contains("codehub", ignoreCase = true) || raw.contains("gitea", ignoreCase = true)) && raw.contains("/src/branch/")) {
            // The host test only looks for a substring, so a URL with codehub or gitea anywhere in
            // it also qualifies.
            raw = raw.replace("/src/branch/", "/raw/branch/")
        }

        // 4. Pastebin Links:
        // https://pastebin.com/ABC1234
        // -> https://pastebin.com/raw/ABC1234
        if (raw.contains("pastebin.com/", ignoreCase = true) && !raw.contains("/raw/", ignoreCase = true)) {
            raw = raw.replace("pastebin.com/", "pastebin.com/raw/")
        }

        return raw
    }

    /**
     * Cleans and parses a potential bracketed IPv6 address like [2001:db8::1]
     * into raw un-bracketed IPv6.
     */
    fun cleanHost(host: String): String {
        // Brackets are removed only as a pair, so [::1] becomes ::1, while a lone [ or ] is kept.
        return host.trim().removeSurrounding("[", "]")
    }

    fun isIpv6(host: String): Boolean {
        val clean = cleanHost(host)
        // After the brackets are removed, any remaining colon counts as IPv6; IPv4 addresses and
        // plain hostnames contain none.
        return clean.contains(":")
    }

    /**
     * Builds a command line for display. For example, (root, [2001:db8::1], 22) gives ssh -6
     * root@2001:db8::1 -p 22.
     */
    fun formatSshCliCommand(user: String, host: String, port: Int): String {
        val cleanHost = cleanHost(host)
        return if (isIpv6(cleanHost)) {
            "ssh -6 $user@$cleanHost -p $port"
        } else {
            "ssh $user@$cleanHost -p $port"
        }
    }

    /**
     * Connects via SSH to host:port as user using either password or private key,
     * auto-executes the input command or installer URL/script, and emits real-time output.
     * The first host key seen for host:port is trusted and stored in [knownHostsFile]; a different
     * key later is refused before any password or key is sent.
     */
    suspend fun executeScript(
        host: String,
        port: Int = 22,
        user: String = "root",
        password: String = "",
        privateKey: String? = null,
        script: String,
        knownHostsFile: File,
        proxyType: String? = null,
        proxyHost: String? = null,
        proxyPort: Int? = null,
        processController: SshProcessController? = null,
        onOutputLine: (String) -> Unit
    ): Result<Int> = withContext(Dispatchers.IO) {
        // These are declared outside the try so that cleanup in finally can release whatever was
        // opened before a failure.
        var session: Session? = null
        var channel: Channel? = null
        var stdInWriter: OutputStream? = null
        val targetHost = cleanHost(host)

        // Detaches the controller first, then closes stdin, the channel and the session. Each
        // close has its own try, so one failure does not skip the rest.
        fun cleanup() {
            processController?.attach(null, null)
            try {
                stdInWriter?.close()
            } catch (e: Throwable) {}
            try {
                channel?.disconnect()
            } catch (e: Throwable) {}
            try {
                session?.disconnect()
            } catch (e: Throwable) {}
        }

        try {
            onOutputLine("⏳ Menghubungkan ke $user@$targetHost:$port...")
            
            // Select the JCE random source before creating the JSch instance
            JSch.setConfig("random", "com.jcraft.jsch.jce.Random")
            
            val jsch = JSch()
            // createNewFile creates the file only when it is missing, so setKnownHosts always has
            // a file to load and stored keys are kept.
            knownHostsFile.createNewFile()
            jsch.setKnownHosts(knownHostsFile.path)
            val knownHosts = jsch.hostKeyRepository
            // Wraps the loaded repository by delegation and overrides only check. A host not yet
            // in the store has its key added and is accepted. A known host gets the underlying
            // result, so with strict checking a changed key makes JSch refuse the connection.
            jsch.hostKeyRepository = object : HostKeyRepository by knownHosts {
                override fun check(host: String, key: ByteArray): Int {
                    val result = knownHosts.check(host, key)
                    if (result != HostKeyRepository.NOT_INCLUDED) return result
                    knownHosts.add(HostKey(host, key), null)
                    return HostKeyRepository.OK
                }
            }

            // Add key if provided
            val isKeyProvided = !privateKey.isNullOrBlank()
            if (isKeyProvided) {
                try {
                    // A key that fails to parse is reported and skipped, and the connection still
                    // goes ahead with the other login methods.
                    jsch.addIdentity("custom_key", privateKey!!.toByteArray(Charsets.UTF_8), null, null)
                } catch (e: Exception) {
                    onOutputLine("⚠ Gagal memuat SSH Private Key: ${e.message}")
                }
            }

            val config = Properties()
            // yes makes JSch refuse any key that check does not return OK for; the wrapper above
            // is what lets a first-seen host through.
            config["StrictHostKeyChecking"] = "yes"
            // If key is provided, try publickey first
            val authMethods = if (isKeyProvided) {
                "publickey,password,keyboard-interactive"
            } else {
                "password,keyboard-interactive"
            }
            config["PreferredAuthentications"] = authMethods
            
            // Random source for this session
            config["random"] = "com.jcraft.jsch.jce.Random"

            session = jsch.getSession(user, targetHost, port)
            // A blank password is never passed to the session.
            if (password.isNotBlank()) {
                session.setPassword(password)
            }
            
            // Setup custom Proxy if configured
            if (!proxyHost.isNullOrBlank() && proxyPort != null && proxyPort > 0) {
                if (proxyType != null && proxyType.equals("HTTP", ignoreCase = true)) {
                    session.setProxy(ProxyHTTP(proxyHost, proxyPort))
                    onOutputLine("🛡️ Menggunakan Proxy HTTP: $proxyHost:$proxyPort")
                } else {
                    session.setProxy(ProxySOCKS5(proxyHost, proxyPort))
                    onOutputLine("🛡️ Menggunakan Proxy SOCKS5: $proxyHost:$proxyPort")
                }
            }

            session.setConfig(config)
            // The socket read timeout and the connect timeout are both 25 seconds.
            session.timeout = 25000
            session.connect(25000)

            onOutputLine("🚀 Terhubung ke VPS! Menyiapkan sesi terminal...")

            // Process and normalize URLs automatically
            val normalized = normalizeScriptOrUrl(script)
            // Normalization only rewrites input that already starts with http(s), so this prefix
            // test gives the same answer as it would on the raw input.
            val isUrl = normalized.startsWith("http://", ignoreCase = true) || normalized.startsWith("https://", ignoreCase = true)

            val actualCommand = if (isUrl) {
                onOutputLine("🌐 Terdeteksi Link URL Installer: $normalized")
                onOutputLine("📥 Mengunduh script installer dan mengeksekusi via bash...")
                // Runs curl (or wget) and pipes directly into bash so prompts can read from the remote stdin/pty
                "if command -v curl >/dev/null 2>&1; then curl -fsSL '$normalized' | bash; " +
                "elif command -v wget >/dev/null 2>&1; then wget -qO- '$normalized' | bash; " +
                "else apt update -y && apt install -y curl && curl -fsSL '$normalized' | bash; fi"
            } else {
                normalized
            }

            // Use a Pseudo-Terminal (PTY) so that commands interacting with menus, reading TTY,
            // or displaying ANSI colors produce full, properly-formatted output.
            val execChannel = session.openChannel("exec") as ChannelExec
            execChannel.setCommand(actualCommand)
            execChannel.setPty(true)
            execChannel.setPtyType("xterm")
            execChannel.setErrStream(System.err)
            channel = execChannel

            val ins = execChannel.inputStream
            stdInWriter = execChannel.outputStream

            // Waits up to 15 seconds for the channel to open. The controller is attached only
            // after that succeeds.
            execChannel.connect(15000)
            processController?.attach(execChannel, stdInWriter)

            // Read channel output in real time and emit it line by line
            val buffer = ByteArray(4096)
            val lineBuffer = StringBuilder()
            var consecutiveNoData = 0
            // Bytes of a character split across two reads wait in pending for the rest of it
            val decoder = Charsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
            // The four spare bytes hold the leftover bytes of an unfinished UTF-8 sequence (at
            // most three) next to a full 4096-byte read.
            val pending = ByteBuffer.allocate(buffer.size + 4)
            // Appends the new bytes after any leftovers and decodes with endOfInput set to false,
            // so an unfinished trailing sequence stays in pending; compact then moves it to the
            // front for the next call. For example, a 3-byte character split 1+2 across two reads
            // yields nothing on the first call and the whole character on the second. A char
            // buffer sized to the byte count is enough, because UTF-8 never yields more chars than
            // bytes.
            fun decode(bytesRead: Int): String {
                pending.put(buffer, 0, bytesRead).flip()
                val chars = CharBuffer.allocate(pending.remaining())
                decoder.decode(pending, chars, false)
                pending.compact()
                chars.flip()
                return chars.toString()
            }

            // Polls with available() instead of blocking on read, so the interrupt flag and the
            // partial-line flush are checked between chunks.
            while (execChannel.isConnected && !execChannel.isClosed) {
                // Check if user interrupted
                if (processController?.forceDisconnected == true) {
                    // Breaking out still lets the drain below emit output that has already
                    // arrived.
                    break
                }

                var dataRead = false
                while (ins.available() > 0) {
                    // Reads at most what is available right now, so read does not block and never
                    // takes more than the buffer holds.
                    val bytesRead = ins.read(buffer, 0, Math.min(buffer.size, ins.available()))
                    if (bytesRead > 0) {
                        dataRead = true
                        consecutiveNoData = 0
                        val chunk = decode(bytesRead)
                        for (char in chunk) {
                            // \r and \n each end a line. A \r\n pair therefore yields an empty
                            // line that the blank check drops, and bare \r progress updates become
                            // separate lines.
                            if (char == '\n' || char == '\r') {
                                val rawLine = lineBuffer.toString()
                                val cleanLine = AnsiHelper.stripAnsi(rawLine)
                                if (cleanLine.isNotBlank()) {
                                    onOutputLine(cleanLine)
                                }
                                lineBuffer.clear()
                            } else {
                                lineBuffer.append(char)
                            }
                        }
                    }
                }

                if (!dataRead) {
                    // The counter resets whenever data arrives. Each idle pass sleeps 25 ms, so
                    // four idle passes in a row (about 100 ms) flush a partial line.
                    consecutiveNoData++
                    // If the accumulated lineBuffer has text and we haven't received a newline
                    // for a while (about 100ms), flush it so prompts are shown immediately.
                    if (lineBuffer.isNotEmpty() && consecutiveNoData >= 4) {
                        val rawLine = lineBuffer.toString()
                        val cleanLine = AnsiHelper.stripAnsi(rawLine)
                        if (cleanLine.isNotBlank()) {
                            onOutputLine(cleanLine)
                        }
                        lineBuffer.clear()
                        consecutiveNoData = 0
                    }
                    Thread.sleep(25)
                }
            }

            // Final reads if channel is closed but buffer has remaining data
            while (ins.available() > 0) {
                val bytesRead = ins.read(buffer, 0, Math.min(buffer.size, ins.available()))
                if (bytesRead > 0) {
                    val chunk = decode(bytesRead)
                    for (char in chunk) {
                        if (char == '\n' || char == '\r') {
                            val rawLine = lineBuffer.toString()
                            val cleanLine = AnsiHelper.stripAnsi(rawLine)
                            if (cleanLine.isNotBlank()) {
                                onOutputLine(cleanLine)
                            }
                            lineBuffer.clear()
                        } else {
                            lineBuffer.append(char)
                        }
                    }
                }
            }

            // Flush any trailing partial line buffer (like prompts without trailing newlines)
            if (lineBuffer.isNotEmpty()) {
                val rawLine = lineBuffer.toString()
                val cleanLine = AnsiHelper.stripAnsi(rawLine)
                if (cleanLine.isNotBlank()) {
                    onOutputLine(cleanLine)
                }
                lineBuffer.clear()
            }

            // JSch reports -1 when no exit status has been received yet, for example after a
            // forced break while the command was still running.
            val exitStatus = execChannel.exitStatus
            // A user interrupt decides the message ahead of the exit code, but the result is still
            // a success carrying exitStatus.
            if (processController?.isInterrupted == true || processController?.forceDisconnected == true) {
                onOutputLine("🛑 Sesi proses diinterupsi oleh pengguna (Ctrl+C).")
            } else if (exitStatus == 0) {
                onOutputLine("✅ Perintah selesai dieksekusi dengan sukses (Exit code: 0).")
            } else if (exitStatus == -1) {
                onOutputLine("🛑 Sesi proses dihentikan atau diinterupsi (Exit status: -1).")
            } else {
                onOutputLine("ℹ️ Perintah selesai dengan kode status: $exitStatus.")
            }
            
            Result.success(exitStatus)
        } catch (e: Exception) {
            // The unreachable-network case is recognized from the message text and gets extra
            // guidance lines. Other messages pass through HumanReadableError.cleanMessage, and the
            // original exception is returned in the failure.
            val msg = e.message ?: "Koneksi SSH terputus"
            if (msg.contains("ENETUNREACH", ignoreCase = true) || msg.contains("Network is unreachable", ignoreCase = true)) {
                onOutputLine("❌ Gagal koneksi: Jaringan ISP/HP Anda tidak memiliki rute ke IPv6 (ENETUNREACH).")
                onOutputLine("💡 Solusi:")
                onOutputLine("  1. Buka dan aktifkan Cloudflare WARP (1.1.1.1) di HP Anda.")
                onOutputLine("  2. Atau gunakan alamat IPv4 publik jika server masih memiliki IPv4.")
                onOutputLine("  3. Atau aktifkan 'Proxy SOCKS5 WARP (127.0.0.1:40000)'.")
            } else {
                onOutputLine("❌ Gagal mengeksekusi: ${HumanReadableError.cleanMessage(msg)}")
            }
            Result.failure(e)
        } finally {
            // Cleanup runs on success, on failure and on cancellation alike.
            cleanup()
        }
    }

    /**
     * Runs a single command by delegating to [executeScript].
     */
    suspend fun executeCommand(
        host: String,
        port: Int = 22,
        user: String = "root",
        password: String = "",
        privateKey: String? = null,
        command: String,
        knownHostsFile: File,
        proxyType: String? = null,
        proxyHost: String? = null,
        proxyPort: Int? = null,
        processController: SshProcessController? = null,
        onOutputLine: (String) -> Unit
    ): Result<Int> {
        // Every argument is passed on unchanged, and command becomes script, so a URL given here
        // gets the same download-and-run handling.
        return executeScript(
            host = host,
            port = port,
            user = user,
            password = password,
            privateKey = privateKey,
            script = command,
            knownHostsFile = knownHostsFile,
            proxyType = proxyType,
            proxyHost = proxyHost,
            proxyPort = proxyPort,
            processController = processController,
            onOutputLine = onOutputLine
        )
    }
}
