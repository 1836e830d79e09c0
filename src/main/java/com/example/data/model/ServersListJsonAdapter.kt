/*
 * Maps ServersList to a JSON object with one "server" array. Each element goes through the
 * ServerSummary adapter that Moshi resolves for the parameterized List type. An absent key yields
 * an empty list, but an explicit null fails.
 */
package com.example.data.model

class ServersListJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<ServersList>() {
    private val options = com.squareup.moshi.JsonReader.Options.of("server")

    private val listOfServerSummaryAdapter = moshi.adapter<List<ServerSummary>>(com.squareup.moshi.Types.newParameterizedType(List::class.java, ServerSummary::class.java), emptySet(), "server")

    /**
     * 33 is 21 for the prefix, 11 for the class name and 1 for the closing parenthesis.
     */
    override fun toString() = buildString(33) {
        append("GeneratedJsonAdapter(").append("ServersList").append(')')
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): ServersList {
        var server: List<ServerSummary>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Example: {"server": null} throws here, while {} reaches the emptyList default
                // below.
                0 -> server = listOfServerSummaryAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("server", "server", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The default applied here mirrors the data class default, since the constructor is always
        // called with an explicit argument.
        return ServersList(
            server = server ?: emptyList()
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ServersList?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("server")
        listOfServerSummaryAdapter.toJson(writer, value.server)
        writer.endObject()
    }
}
