// Stand-in for a VPS's SSH daemon (the sshd of an UpCloud server), for runs and tests on this
// machine: Apache MINA sshd on loopback with password and public-key auth for one user, and an
// exec channel that runs the command with /bin/sh -c in a process without a PTY.
package com.example.stubs.ssh

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry
import org.apache.sshd.common.config.keys.KeyUtils
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver
import org.apache.sshd.server.Environment
import org.apache.sshd.server.ExitCallback
import org.apache.sshd.server.Signal
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.channel.ChannelSession
import org.apache.sshd.server.command.Command
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import kotlin.concurrent.thread

/**
 * Accepts [user] with [password] (null: no password login) or with a key of [authorizedKeys]
 * (OpenSSH lines such as "ssh-rsa AAAA... comment").
 */
class VpsSshServer(
    private val user: String = "root",
    private val password: String? = null,
    authorizedKeys: List<String> = emptyList()
) : Closeable {
    private val keys = authorizedKeys.map {
        AuthorizedKeyEntry.parseAuthorizedKeyEntry(it).resolvePublicKey(null, PublicKeyEntryResolver.FAILING)
    }
    private val server = SshServer.setUpDefaultServer().apply {
        keyPairProvider = SimpleGeneratorHostKeyProvider()
        setPasswordAuthenticator { u, p, _ -> u == user && password != null && p == password }
        setPublickeyAuthenticator { u, key, _ -> u == user && keys.any { KeyUtils.compareKeys(it, key) } }
        setCommandFactory { _, command -> ShellCommand(command) }
    }

    /** Listens on every address of [hosts] (e.g. "127.0.0.2"); port 0 takes a free one. Returns the port. */
    fun start(hosts: List<String> = listOf("127.0.0.1"), port: Int = 0): Int {
        server.host = hosts.joinToString(",")
        server.port = port
        server.start()
        return server.port
    }

    override fun close() = server.stop(true)

    private class ShellCommand(private val command: String) : Command {
        private lateinit var input: InputStream
        private lateinit var output: OutputStream
        private lateinit var exit: ExitCallback
        @Volatile private var process: Process? = null

        override fun setInputStream(`in`: InputStream) { input = `in` }
        override fun setOutputStream(out: OutputStream) { output = out }
        override fun setErrorStream(err: OutputStream) {}
        override fun setExitCallback(callback: ExitCallback) { exit = callback }

        override fun start(channel: ChannelSession, env: Environment) {
            val p = ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true).start()
            process = p
            env.addSignalListener({ _, _ -> stop() }, Signal.INT, Signal.KILL)
            thread(isDaemon = true) {
                val buf = ByteArray(4096)
                runCatching {
                    while (true) {
                        val n = p.inputStream.read(buf)
                        if (n < 0) break
                        output.write(buf, 0, n)
                        output.flush()
                    }
                }
                exit.onExit(p.waitFor())
            }
            thread(isDaemon = true) {
                runCatching {
                    while (true) {
                        val b = input.read()
                        if (b < 0) break
                        // Without a PTY no line discipline turns Enter (CR) into a newline: done here.
                        p.outputStream.write(if (b == '\r'.code) '\n'.code else b)
                        p.outputStream.flush()
                    }
                }
            }
        }

        override fun destroy(channel: ChannelSession) = stop()

        private fun stop() {
            process?.let { p -> p.descendants().forEach { it.destroyForcibly() }; p.destroyForcibly() }
        }
    }
}
