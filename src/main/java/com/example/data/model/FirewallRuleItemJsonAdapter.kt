/*
 * Reads and writes FirewallRuleItem as a flat JSON object with ten snake_case keys, mapping each
 * key to its camelCase property. fromJson scans the object once, storing each recognised value and
 * clearing one bit of mask0 per key. When every key appeared, it calls the constructor directly.
 * Otherwise it passes the collected values and the mask to Kotlin's default-arguments constructor,
 * which is looked up once by reflection and cached in constructorRef. toJson writes the same ten
 * keys in the same order through the two shared value adapters.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FirewallRuleItemJsonAdapter(moshi: Moshi) : JsonAdapter<FirewallRuleItem>() {

    /**
     * Order matters: selectName returns the index of the matched name in this list, and fromJson's
     * branches 0 to 9 and its bits 1 to 512 follow the same order, so inserting a key shifts every
     * branch and bit after it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "position", "direction", "action", "family", "protocol",
        "destination_port_start", "destination_port_end",
        "source_address_start", "source_address_end", "comment"
    )

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "position")

    /**
     * One String adapter serves all nine string properties; the field name passed here is only
     * that of the first.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "direction")

    override fun toString(): String = "GeneratedJsonAdapter(FirewallRuleItem)"

    /**
     * Looked up on the first partial object and reused afterwards; it is volatile so a reference
     * stored by one thread is seen by others, and concurrent first calls may each look it up
     * before one of them stores it.
     */
    @Volatile
    private var constructorRef: Constructor<FirewallRuleItem>? = null

    override fun fromJson(reader: JsonReader): FirewallRuleItem? {
        var position: Int? = null
        var direction: String? = null
        var action: String? = null
        var family: String? = null
        var protocol: String? = null
        var destinationPortStart: String? = null
        var destinationPortEnd: String? = null
        var sourceAddressStart: String? = null
        var sourceAddressEnd: String? = null
        var comment: String? = null
        // Each cleared bit marks a property present in the JSON; the rest take their defaults.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For a key not in options, both its name and its whole value, nested content
                    // included, are skipped, so unknown keys never fail the read.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null is read as null and still clears the bit, so an explicit null
                    // replaces the constructor default; a repeated key overwrites the earlier
                    // value and leaves the mask unchanged.
                    position = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and  1.inv()
                }
                1 -> {
                    direction = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and  2.inv()
                }
                2 -> {
                    action = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and  4.inv()
                }
                3 -> {
                    family = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and  8.inv()
                }
                4 -> {
                    protocol = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    destinationPortStart = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    destinationPortEnd = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    sourceAddressStart = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    sourceAddressEnd = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 256.inv()
                }
                9 -> {
                    comment = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 512.inv()
                }
            }
        }
        reader.endObject()

        // -1024 is -1 with its low ten bits cleared, meaning all ten keys were seen, so no default
        // is needed.
        if (mask0 == -1024) {
            return FirewallRuleItem(
                position, direction, action, family, protocol,
                destinationPortStart, destinationPortEnd,
                sourceAddressStart, sourceAddressEnd, comment
            )
        } else {
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The parameter list is the ten properties, then the mask, then the marker; it
                // must match the property types exactly, or getDeclaredConstructor throws
                // NoSuchMethodException.
                localConstructor = FirewallRuleItem::class.java.getDeclaredConstructor(
                    Int::class.javaObjectType, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = localConstructor
            }
            // Set bits tell the constructor which parameters take their defaults; for example,
            // JSON with only position and action gives -1 and not 1 and not 4 = -6, so the other
            // eight take defaults. The trailing null fills the marker slot.
            return localConstructor.newInstance(
                position, direction, action, family, protocol,
                destinationPortStart, destinationPortEnd,
                sourceAddressStart, sourceAddressEnd, comment, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: FirewallRuleItem?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // All ten names are written every time; for a null property the writer either emits null
        // or drops the name, depending on its serializeNulls setting.
        writer.name("position")
        nullableIntAdapter.toJson(writer, value_.position)
        writer.name("direction")
        nullableStringAdapter.toJson(writer, value_.direction)
        writer.name("action")
        nullableStringAdapter.toJson(writer, value_.action)
        writer.name("family")
        nullableStringAdapter.toJson(writer, value_.family)
        writer.name("protocol")
        nullableStringAdapter.toJson(writer, value_.protocol)
        writer.name("destination_port_start")
        nullableStringAdapter.toJson(writer, value_.destinationPortStart)
        writer.name("destination_port_end")
        nullableStringAdapter.toJson(writer, value_.destinationPortEnd)
        writer.name("source_address_start")
        nullableStringAdapter.toJson(writer, value_.sourceAddressStart)
        writer.name("source_address_end")
        nullableStringAdapter.toJson(writer, value_.sourceAddressEnd)
        writer.name("comment")
        nullableStringAdapter.toJson(writer, value_.comment)
        writer.endObject()
    }
}
