/*
 * Converts CreateFirewallRulePayload to and from JSON with seven keys, using a non-null String
 * adapter for the three required fields and a nullable one for the four defaulted fields. fromJson
 * records in a bit mask which defaulted keys appeared. When all four appeared it calls the primary
 * constructor. Otherwise it calls the Kotlin defaults constructor, found by reflection, and passes
 * the mask so that absent fields take their declared defaults. toJson always writes all seven
 * names in declaration order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CreateFirewallRulePayloadJsonAdapter(moshi: Moshi) : JsonAdapter<CreateFirewallRulePayload>() {
    /**
     * Cache for the reflective defaults constructor, filled on the first call that needs it and
     * reused afterwards; concurrent first calls may each do the lookup before one of them stores
     * it.
     */
    @Volatile
    private var constructorRef: Constructor<CreateFirewallRulePayload>? = null

    private val options: JsonReader.Options = JsonReader.Options.of("direction", "action",
        "family", "protocol", "destination_port_start", "destination_port_end", "comment")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "direction")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "protocol")

    @OptIn(ExperimentalStdlibApi::class)
    override fun fromJson(reader: JsonReader): CreateFirewallRulePayload {
        var direction: String? = null
        var action: String? = null
        var family: String? = null
        var protocol: String? = null
        var destinationPortStart: String? = null
        var destinationPortEnd: String? = null
        var comment: String? = null
        // A cleared bit marks a defaulted property that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Indices 0 to 6 follow the key order in options, which is also the constructor
            // parameter order that the mask bits refer to.
            when (reader.selectName(options)) {
                0 -> {
                    direction = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("direction",
                        "direction", reader)
                }
                1 -> {
                    action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action",
                        reader)
                }
                2 -> {
                    family = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("family", "family",
                        reader)
                }
                3 -> {
                    // An explicit JSON null is accepted here and still counts as present, so its
                    // bit is cleared and null is stored instead of the default.
                    protocol = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    destinationPortStart = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    destinationPortEnd = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    comment = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -121 is -1 with bits 3 to 6 cleared: -1 minus (8 + 16 + 32 + 64) gives -121, meaning
        // protocol, both port fields and comment all appeared. Bits 0 to 2 are never cleared
        // because the required fields have no defaults.
        if (mask0 == -121) {
            // Every defaulted property was present, so the primary constructor is used directly
            return CreateFirewallRulePayload(
                direction = direction ?: throw Util.missingProperty("direction", "direction", reader),
                action = action ?: throw Util.missingProperty("action", "action", reader),
                family = family ?: throw Util.missingProperty("family", "family", reader),
                protocol = protocol,
                destinationPortStart = destinationPortStart,
                destinationPortEnd = destinationPortEnd,
                comment = comment,
            )
        }
        // Otherwise the synthetic defaults constructor applies the defaults selected by the mask
        val localConstructor: Constructor<CreateFirewallRulePayload> = this.constructorRef
            ?: CreateFirewallRulePayload::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Example: if only protocol is present, mask0 is -1 and not 8, which is -9. Bits 4, 5 and
        // 6 stay set, so both port fields and comment take their defaults and the nulls passed for
        // them are ignored. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
            direction ?: throw Util.missingProperty("direction", "direction", reader),
            action ?: throw Util.missingProperty("action", "action", reader),
            family ?: throw Util.missingProperty("family", "family", reader),
            protocol,
            destinationPortStart,
            destinationPortEnd,
            comment,
            mask0,
            null,
        )
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun toJson(writer: JsonWriter, value_: CreateFirewallRulePayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("direction")
        stringAdapter.toJson(writer, value_.direction)
        writer.name("action")
        stringAdapter.toJson(writer, value_.action)
        writer.name("family")
        stringAdapter.toJson(writer, value_.family)
        // Null optional values are written through the nullable adapter, so whether their names
        // appear in the output depends on the writer's serializeNulls setting.
        writer.name("protocol")
        nullableStringAdapter.toJson(writer, value_.protocol)
        writer.name("destination_port_start")
        nullableStringAdapter.toJson(writer, value_.destinationPortStart)
        writer.name("destination_port_end")
        nullableStringAdapter.toJson(writer, value_.destinationPortEnd)
        writer.name("comment")
        nullableStringAdapter.toJson(writer, value_.comment)
        writer.endObject()
    }

    /**
     * Capacity 47 is the exact length of the result, 21 + 25 + 1 characters.
     */
    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(")
        append("CreateFirewallRulePayload")
        append(')')
    }
}
