/*
 * Converts JSON objects with the keys access, address, family, part_of_plan and ptr_record to and
 * from ServerIpAddressItem, reading and writing all five as nullable strings through one shared
 * string adapter. fromJson accepts the keys in any order and keeps a bitmask of which ones
 * appeared. It then calls the plain constructor if all five were present, or else a cached
 * reflective constructor that receives the mask so that absent properties take their declared
 * defaults. toJson always writes all five keys in one fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServerIpAddressItemJsonAdapter(moshi: Moshi
) : JsonAdapter<ServerIpAddressItem>() {

    /**
     * Indices 0 to 4 follow this order, and the when branches and mask bits in fromJson rely on
     * it, so reordering these names means reordering both.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("access",
            "address",
            "family",
            "part_of_plan",
            "ptr_record")

    /**
     * One nullable-string adapter serves all five properties, and the "access" argument names only
     * the first of them.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "access")

    /**
     * Capacity 41 is the exact result length: 21 for the prefix and parenthesis, 19 for the class
     * name, and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("ServerIpAddressItem").append(')') }

    @Volatile
    private var constructorRef: Constructor<ServerIpAddressItem>? = null

    override fun fromJson(reader: JsonReader): ServerIpAddressItem {
        var access: String? = null
        var address: String? = null
        var family: String? = null
        var partOfPlan: String? = null
        var ptrRecord: String? = null
        // All bits start set, and each key that is read clears its own bit, from bit 0 for access
        // to bit 4 for ptr_record. A key present with a JSON null still clears its bit, so null is
        // passed explicitly instead of the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    access = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    address = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    family = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    partOfPlan = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    ptrRecord = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be skipped as well as the name, or the next loop pass would
                    // read this value as a name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: if only address and family arrive, bits 1 and 2 are cleared and the mask is
        // 0xfffffff9, so this branch is not taken. Only when all five keys are read does the mask
        // become 0xffffffe0.
        return if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            ServerIpAddressItem(
                    access = access, 
                    address = address, 
                    family = family, 
                    partOfPlan = partOfPlan, 
                    ptrRecord = ptrRecord
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ServerIpAddressItem> = this.constructorRef ?:
                ServerIpAddressItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask's set bits make the synthetic constructor ignore the nulls in those slots
            // and use defaults, and the trailing null fills the marker parameter.
            localConstructor.newInstance(
                    access,
        address,
        family,
        partOfPlan,
        ptrRecord,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ServerIpAddressItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is emitted even when its value is null, and whether a null is actually written
        // is left to the writer's settings.
        writer.name("access")
        this.nullableStringAdapter.toJson(writer, value_.access)
        writer.name("address")
        this.nullableStringAdapter.toJson(writer, value_.address)
        writer.name("family")
        this.nullableStringAdapter.toJson(writer, value_.family)
        writer.name("part_of_plan")
        this.nullableStringAdapter.toJson(writer, value_.partOfPlan)
        writer.name("ptr_record")
        this.nullableStringAdapter.toJson(writer, value_.ptrRecord)
        writer.endObject()
    }
}
