/*
 * Converts AssignIpPayload to and from a JSON object with the keys family and server, using one
 * String adapter for both values. fromJson collects each key into a nullable local and ignores
 * unknown keys. It constructs the payload after endObject, so a missing key is reported only once
 * the whole object has been read.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssignIpPayloadJsonAdapter(moshi: Moshi) : JsonAdapter<AssignIpPayload>() {
    private val options: JsonReader.Options = JsonReader.Options.of("family", "server")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "family")

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): AssignIpPayload {
        var family: String? = null
        var server: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is family and 1 is server, matching the order given to options; unknown
            // names give -1 and are skipped together with their values.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for a required string throws at once, and a repeated key
                    // overwrites the earlier value.
                    family = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("family", "family",
                        reader)
                }
                1 -> {
                    server = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("server", "server",
                        reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AssignIpPayload(
            family = family ?: throw Util.missingProperty("family", "family", reader),
            server = server ?: throw Util.missingProperty("server", "server", reader),
        )
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, value_: AssignIpPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, family first, because neither value can be null.
        writer.beginObject()
        writer.name("family")
        stringAdapter.toJson(writer, value_.family)
        writer.name("server")
        stringAdapter.toJson(writer, value_.server)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(")
        append("AssignIpPayload")
        append(')')
    }
}
