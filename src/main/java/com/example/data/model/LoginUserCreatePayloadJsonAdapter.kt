/*
 * Reads and writes LoginUserCreatePayload for the keys username, create_password and ssh_keys.
 * fromJson records each key it sees in mask0. When all three appeared, it calls the constructor
 * directly; otherwise it calls the cached synthetic constructor with the mask, so missing keys
 * take the data class defaults. toJson writes all three keys every time.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

class LoginUserCreatePayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LoginUserCreatePayload>() {

    private val options: JsonReader.Options = JsonReader.Options
        .of("username", "create_password", "ssh_keys")

    /**
     * Shared by username and create_password; fromJson rejects a JSON null for either.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "username")
    private val nullableSshKeysWrapperAdapter: JsonAdapter<SshKeysWrapper> = moshi.adapter(SshKeysWrapper::class.java, emptySet(), "sshKeys")

    @Volatile
    private var constructorRef: Constructor<LoginUserCreatePayload>? = null

    /**
     * 44 = 21 characters of the prefix + 22 of LoginUserCreatePayload + 1 for the parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("LoginUserCreatePayload").append(')')
    }

    override fun fromJson(reader: JsonReader): LoginUserCreatePayload? {
        return run column@{
            var username: String? = null
            var createPassword: String? = null
            var sshKeys: SshKeysWrapper? = null
            // Bits 0, 1 and 2 mark username, create_password and ssh_keys as still absent.
            var mask0 = -1

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    -1 -> { reader.skipName(); reader.skipValue() }
                    0 -> { username = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("username", "username", reader); mask0 = mask0 and 1.inv() }
                    1 -> { createPassword = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createPassword", "create_password", reader); mask0 = mask0 and 2.inv() }
                    // An explicit null for ssh_keys still clears bit 2 and gives null, the same
                    // value as the default.
                    2 -> { sshKeys = nullableSshKeysWrapperAdapter.fromJson(reader); mask0 = mask0 and 4.inv() }
                }
            }
            reader.endObject()

            // -8 is -1 with bits 0 to 2 cleared; bits 0 and 1 are cleared only after a non-null
            // assignment, so requireNonNull cannot fail on this path.
            if (mask0 == -8) {
                return@column LoginUserCreatePayload(
                    username = Objects.requireNonNull<String>(username),
                    createPassword = Objects.requireNonNull<String>(createPassword),
                    sshKeys = sshKeys,
                )
            }

            val localConstructor = constructorRef ?: LoginUserCreatePayload::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                SshKeysWrapper::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }

            // Example: {"username":"admin"} gives mask0 = -2, so createPassword becomes "no" and
            // sshKeys null from the defaults; an empty object gives -1, so username also falls
            // back to "root".
            return@column localConstructor.newInstance(username, createPassword, sshKeys, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: LoginUserCreatePayload?) {
        val v = value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("username")
        stringAdapter.toJson(writer, v.username)
        writer.name("create_password")
        stringAdapter.toJson(writer, v.createPassword)
        writer.name("ssh_keys")
        nullableSshKeysWrapperAdapter.toJson(writer, v.sshKeys)
        writer.endObject()
    }
}
