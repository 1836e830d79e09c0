/*
 * Reads and writes the JSON object that wraps an AllIpAddressesList under the single key
 * ip_addresses, and hands the nested value to an adapter taken from the Moshi instance. fromJson
 * walks the object's names, keeps the last ip_addresses value it sees and skips every other name.
 * It builds the wrapper only after the object is closed. toJson writes that one key back.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AllIpAddressesWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<AllIpAddressesWrapper>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ip_addresses")

    private val allIpAddressesListAdapter: JsonAdapter<AllIpAddressesList> = moshi.adapter(AllIpAddressesList::class.java, emptySet(), "ipAddresses")

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): AllIpAddressesWrapper {
        var ipAddresses: AllIpAddressesList? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields 0 for ip_addresses and -1 for any name not listed in options.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here with unexpectedNull, while an absent key
                    // fails later with missingProperty.
                    ipAddresses = allIpAddressesListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ipAddresses",
                        "ip_addresses", reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AllIpAddressesWrapper(
            ipAddresses = ipAddresses ?: throw Util.missingProperty("ipAddresses", "ip_addresses", reader),
        )
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, value_: AllIpAddressesWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ip_addresses")
        allIpAddressesListAdapter.toJson(writer, value_.ipAddresses)
        writer.endObject()
    }

    /**
     * Capacity 43 is the exact length of the result, 21 + 21 + 1 characters.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(")
        append("AllIpAddressesWrapper")
        append(')')
    }
}
