/*
 * Builds a cloud-init user-data text from the login method and an optional install script, then
 * sends one create-server request through an API client made from the token. The same useSshKey
 * flag decides both the user-data lines and the root login payload. All work runs on the IO
 * dispatcher, and any thrown exception is returned as a failed Result.
 */
package com.example.data.repository

import com.example.data.model.CreateServerRequest
import com.example.data.model.LoginUserCreatePayload
import com.example.data.model.ServerCreatePayload
import com.example.data.model.SshKeysWrapper
import com.example.data.model.StorageDeviceCreateItem
import com.example.data.model.StorageDevicesCreateWrapper
import com.example.data.remote.UpCloudClient
import com.example.util.SshCommandRunner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * On success the Result holds the server field of the API response. On failure it holds the
 * original exception unchanged, unlike the delete functions, which rewrap it with
 * HumanReadableError.parse.
 */
suspend fun createServer(
    token: String,
    authType: String,
    sshPublicKey: String?,
    zoneId: String,
    title: String,
    hostname: String,
    planId: String,
    storageUuid: String,
    storageSize: Int,
    rootPassword: String?,
    customScript: String?
) = withContext(Dispatchers.IO) {
    try {
        val api = UpCloudClient.createWithToken(token)
        // Both conditions are needed, and authType is matched without regard to case. For example,
        // authType "SSH_Key" with a blank key gives false. The request then falls back to the
        // password branch or, with no password, to no login lines at all.
        val useSshKey = authType.equals("ssh_key", ignoreCase = true) && !sshPublicKey.isNullOrBlank()

        val userDataBuilder = StringBuilder()
        userDataBuilder.appendLine("#cloud-config")

        if (useSshKey) {
            userDataBuilder.appendLine("ssh_authorized_keys:")
            userDataBuilder.appendLine("  - $sshPublicKey")
            userDataBuilder.appendLine("disable_root: false")
            userDataBuilder.appendLine("ssh_pwauth: False")
        } else if (!rootPassword.isNullOrBlank()) {
            userDataBuilder.appendLine("chpasswd:")
            userDataBuilder.appendLine("  list: |")
            userDataBuilder.appendLine("    root:$rootPassword")
            userDataBuilder.appendLine("  expire: False")
            userDataBuilder.appendLine("ssh_pwauth: True")
        }

        // A single runcmd key is written whenever the key setup or the script needs it, because
        // both share one list.
        if (useSshKey || !customScript.isNullOrBlank()) {
            userDataBuilder.appendLine("runcmd:")
            if (useSshKey) {
                userDataBuilder.appendLine("  - mkdir -p /root/.ssh")
                // The key is single-quoted inside the shell command and appended to root's
                // authorized_keys, in addition to the ssh_authorized_keys entry above.
                userDataBuilder.appendLine("  - echo '$sshPublicKey' >> /root/.ssh/authorized_keys")
                userDataBuilder.appendLine("  - chmod 700 /root/.ssh")
                userDataBuilder.appendLine("  - chmod 600 /root/.ssh/authorized_keys")
            }
            if (!customScript.isNullOrBlank()) {
                // The script's output goes to /root/custom_install.log, and the script file itself
                // comes from the write_files entry below.
                userDataBuilder.appendLine("  - bash /root/custom_install.sh > /root/custom_install.log 2>&1")
            }
        }

        if (!customScript.isNullOrBlank()) {
            val normalizedContent = SshCommandRunner.normalizeScriptOrUrl(customScript)
            
            // Jika isiannya berupa URL, buat wrapper script shebang bash yang mengeksekusinya via curl/wget
            val dedicatedScriptContent = if (normalizedContent.startsWith("http://", ignoreCase = true) || normalizedContent.startsWith("https://", ignoreCase = true)) {
                // The wrapper tries curl, then wget, and otherwise installs curl with apt before
                // piping the download into bash.
                buildString {
                    appendLine("#!/bin/bash")
                    appendLine("echo 'Mengunduh custom installer dari: $normalizedContent'")
                    appendLine("if command -v curl >/dev/null 2>&1; then")
                    appendLine("  curl -fsSL '$normalizedContent' | bash")
                    appendLine("elif command -v wget >/dev/null 2>&1; then")
                    appendLine("  wget -qO- '$normalizedContent' | bash")
                    appendLine("else")
                    appendLine("  apt update -y && apt install -y curl")
                    appendLine("  curl -fsSL '$normalizedContent' | bash")
                    appendLine("fi")
                }
            } else {
                normalizedContent
            }

            userDataBuilder.appendLine("write_files:")
            userDataBuilder.appendLine("  - path: /root/custom_install.sh")
            userDataBuilder.appendLine("    permissions: '0755'")
            userDataBuilder.appendLine("    content: |")
            // Each script line gets six spaces so it stays inside the block opened by "content:
            // |". Text ending in a newline gives one last empty element from lines(), which is
            // written as a line of spaces only.
            dedicatedScriptContent.lines().forEach { line ->
                userDataBuilder.appendLine("      $line")
            }
        }
        val finalUserData = userDataBuilder.toString()

        // The !! below holds because useSshKey is true only when sshPublicKey is neither null nor
        // blank.
        val loginUser = if (useSshKey) {
            LoginUserCreatePayload(
                username = "root",
                createPassword = "no",
                sshKeys = SshKeysWrapper(sshKey = listOf(sshPublicKey!!))
            )
        } else {
            LoginUserCreatePayload(
                username = "root",
                createPassword = "yes"
            )
        }

        // One storage device is cloned from storageUuid at storageSize; for hostname "web1" its
        // title is "web1-disk0".
        val request = CreateServerRequest(
            server = ServerCreatePayload(
                zone = zoneId,
                title = title,
                hostname = hostname,
                plan = planId,
                userData = finalUserData,
                storageDevices = StorageDevicesCreateWrapper(
                    storageDevice = listOf(
                        StorageDeviceCreateItem(
                            action = "clone",
                            storage = storageUuid,
                            title = "$hostname-disk0",
                            size = storageSize,
                            tier = "maxiops"
                        )
                    )
                ),
                loginUser = loginUser
            )
        )

        val response = api.createServer(request)
        Result.success(response.server)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
