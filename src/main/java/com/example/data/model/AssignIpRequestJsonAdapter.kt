/*
 * Reads and writes AssignIpRequest as an object holding one key, ip_address, whose value goes to
 * the AssignIpPayload adapter taken from Moshi. The nested adapter consumes the entire inner
 * object, so this loop sees only the outer names.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssignIpRequestJsonAdapter(moshi: Moshi) : JsonAdapter<AssignIpRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ip_address")

    private val assignIpPayloadAdapter: JsonAdapter<AssignIpPayload> = moshi.adapter(AssignIpPayload::class.java, emptySet(), "ipAddress")

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): AssignIpRequest {
        var ipAddress: AssignIpPayload? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null inner value throws unexpectedNull, and errors raised inside the
                    // nested adapter, such as a missing family, are not caught here.
                    ipAddress = assignIpPayloadAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ipAddress",
                        "ip_address", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If ip_address never appeared, the local is still null and missingProperty is thrown
        // after the object is closed.
        return AssignIpRequest(
            ipAddress = ipAddress ?: throw Util.missingProperty("ipAddress", "ip_address", reader),
        )
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, value_: AssignIpRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ip_address")
        assignIpPayloadAdapter.toJson(writer, value_.ipAddress)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(")
        append("AssignIpRequest")
        append(')')
    }
}
