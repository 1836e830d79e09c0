/*
 * Converts ModifyServerVncPayload to and from a JSON object with snake_case keys, using one shared
 * nullable String adapter for all three fields. Reading records in a bit mask which keys appeared.
 * If every key appeared, it calls the primary constructor. Otherwise it calls the synthetic
 * defaults constructor through reflection, so absent fields get their declared defaults. Writing
 * passes all three fields in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ModifyServerVncPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<ModifyServerVncPayload>() {
    private val options: JsonReader.Options = JsonReader.Options.of("remote_access_enabled",
            "remote_access_type", "remote_access_password")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "remoteAccessEnabled")

    @Volatile
    private var constructorRef: Constructor<ModifyServerVncPayload>? = null

    override fun fromJson(reader: JsonReader): ModifyServerVncPayload {
        // Each key that is read clears one bit: bit 0 for enabled, bit 1 for type, bit 2 for
        // password. A key given as JSON null still clears its bit, so an explicit null overrides
        // the "vnc" default.
        var mask0 = -1
        var remoteAccessEnabled: String? = null
        var remoteAccessType: String? = null
        var remoteAccessPassword: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values instead of being rejected.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    remoteAccessEnabled = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    remoteAccessType = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    remoteAccessPassword = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // When all three keys were seen, bits 0 to 2 are cleared and the mask is 0xfffffff8. If
        // only type was present, -1 and 0xfffffffd gives 0xfffffffd, which fails this test and
        // takes the reflective path.
        if (mask0 == 0xfffffff8.toInt()) {
            return ModifyServerVncPayload(
                    remoteAccessEnabled,
                    remoteAccessType,
                    remoteAccessPassword
            )
        }
        // The defaults constructor takes the three values, the mask and a marker. It is looked up
        // once and cached in the volatile field, and two racing threads at most repeat the lookup.
        val localConstructor: Constructor<ModifyServerVncPayload> = this.constructorRef ?:
                ModifyServerVncPayload::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Set mask bits tell the constructor which arguments to replace with defaults, so a
        // missing type becomes "vnc" while the other missing fields stay null.
        return localConstructor.newInstance(
                remoteAccessEnabled,
                remoteAccessType,
                remoteAccessPassword,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ModifyServerVncPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("remote_access_enabled")
        nullableStringAdapter.toJson(writer, value_.remoteAccessEnabled)
        writer.name("remote_access_type")
        nullableStringAdapter.toJson(writer, value_.remoteAccessType)
        writer.name("remote_access_password")
        nullableStringAdapter.toJson(writer, value_.remoteAccessPassword)
        writer.endObject()
    }

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("ModifyServerVncPayload").append(')')
        }
}
