/*
 * Converts ModifyServerVncRequest to and from a JSON object whose only known key, server, is
 * handed to the payload adapter obtained from Moshi. Unlike the payload fields, server has no
 * default. Reading therefore fails if the key is absent or holds JSON null, and no reflective
 * constructor is needed.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ModifyServerVncRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ModifyServerVncRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("server")

    private val modifyServerVncPayloadAdapter: JsonAdapter<ModifyServerVncPayload> =
            moshi.adapter(ModifyServerVncPayload::class.java, emptySet(), "server")

    override fun fromJson(reader: JsonReader): ModifyServerVncRequest {
        var server: ModifyServerVncPayload? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys other than server are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 ->  {
                    // An explicit JSON null for server raises an unexpected-null error here,
                    // before the missing-key check further down.
                    server = modifyServerVncPayloadAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("server", "server", reader)
                }
            }
        }
        reader.endObject()
        // This is reached only when the object had no server key at all.
        if (server == null) {
            throw Util.missingProperty("server", "server", reader)
        }
        return ModifyServerVncRequest(
                server
        )
    }

    override fun toJson(writer: JsonWriter, value_: ModifyServerVncRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("server")
        modifyServerVncPayloadAdapter.toJson(writer, value_.server)
        writer.endObject()
    }

    override fun toString(): String = buildString(44) {
            append("GeneratedJsonAdapter(").append("ModifyServerVncRequest").append(')')
        }
}
