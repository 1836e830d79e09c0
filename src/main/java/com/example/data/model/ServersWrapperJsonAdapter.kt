/*
 * Reads and writes ServersWrapper as an object with one required "servers" key. The value of that
 * key is handed to the ServersList adapter. An absent key and an explicit null both fail, each
 * with its own error.
 */
package com.example.data.model

class ServersWrapperJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<ServersWrapper>() {
    private val options = com.squareup.moshi.JsonReader.Options.of("servers")

    private val serversListAdapter = moshi.adapter<ServersList>(ServersList::class.java, emptySet(), "servers")

    override fun toString() = buildString(36) {
        append("GeneratedJsonAdapter(").append("ServersWrapper").append(')')
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): ServersWrapper {
        var servers: ServersList? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If "servers" appears twice, only the last value read is kept.
                0 -> servers = serversListAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("servers", "servers", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The check runs after endObject, so every other key has already been skipped before the
        // missing-property error is raised.
        return ServersWrapper(
            servers = servers ?: throw com.squareup.moshi.internal.Util.missingProperty("servers", "servers", reader)
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ServersWrapper?) {
        // Null values are refused; callers that need them must use the nullSafe wrapper, as the
        // message says.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("servers")
        serversListAdapter.toJson(writer, value.servers)
        writer.endObject()
    }
}
