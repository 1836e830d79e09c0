/*
 * Converts ServerSummary to and from a JSON object with six string keys. fromJson collects each
 * known key into a local and skips unknown ones. Only after endObject does it check that uuid was
 * found, then it builds the instance. toJson writes all six names in a fixed order, using the
 * non-null string adapter for uuid and the nullable one for the rest.
 */
package com.example.data.model

class ServerSummaryJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<ServerSummary>() {
    /**
     * selectName returns a position in this list, so the order here must match the branches 0 to 5
     * in fromJson.
     */
    private val options = com.squareup.moshi.JsonReader.Options.of("uuid", "title", "hostname", "zone", "plan", "state")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "uuid")
    /**
     * Both adapters come from the same String type; the nullable one differs only in how its
     * results are checked and stored here.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "title")

    override fun toString() = buildString(35) {
        append("GeneratedJsonAdapter(").append("ServerSummary").append(')')
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): ServerSummary {
        var uuid: String? = null
        var title: String? = null
        var hostname: String? = null
        var zone: String? = null
        var plan: String? = null
        var state: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for uuid fails here as an unexpected null, but an absent uuid fails
                // later as a missing property. A repeated key simply overwrites the earlier value.
                0 -> uuid = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("uuid", "uuid", reader)
                1 -> title = nullableStringAdapter.fromJson(reader)
                2 -> hostname = nullableStringAdapter.fromJson(reader)
                3 -> zone = nullableStringAdapter.fromJson(reader)
                4 -> plan = nullableStringAdapter.fromJson(reader)
                5 -> state = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // uuid is checked last, so the whole object has been consumed before a missing uuid raises
        // its error.
        return ServerSummary(
            uuid = uuid ?: throw com.squareup.moshi.internal.Util.missingProperty("uuid", "uuid", reader),
            title = title,
            hostname = hostname,
            zone = zone,
            plan = plan,
            state = state
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ServerSummary?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uuid")
        stringAdapter.toJson(writer, value.uuid)
        writer.name("title")
        // Null optional fields still get their name written; whether the pair shows up in the
        // output depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("hostname")
        nullableStringAdapter.toJson(writer, value.hostname)
        writer.name("zone")
        nullableStringAdapter.toJson(writer, value.zone)
        writer.name("plan")
        nullableStringAdapter.toJson(writer, value.plan)
        writer.name("state")
        nullableStringAdapter.toJson(writer, value.state)
        writer.endObject()
    }
}
