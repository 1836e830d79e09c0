/*
 * Converts JSON objects with the keys title, size, tier, action and storage to and from
 * ServerStorageDeviceItem. The four text keys go through a shared nullable-string adapter, and
 * size goes through a nullable boxed-Int adapter. fromJson reads keys in any order, clears one
 * mask bit per key seen, and then uses either the plain constructor or a cached reflective one
 * that applies defaults for the missing keys. toJson always writes the five keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServerStorageDeviceItemJsonAdapter(moshi: Moshi
) : JsonAdapter<ServerStorageDeviceItem>() {

    /**
     * Indices 0 to 4 map to mask bits 0 to 4 in fromJson, so this order must match the when
     * branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title",
            "size",
            "tier",
            "action",
            "storage")

    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "title")

    /**
     * javaObjectType requests boxed Integer, so a JSON null for size yields null instead of
     * failing as a primitive int would.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(), "size")

    /**
     * 45 = 21 prefix characters + 23 for the class name + 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("ServerStorageDeviceItem").append(')') }

    @Volatile
    private var constructorRef: Constructor<ServerStorageDeviceItem>? = null

    override fun fromJson(reader: JsonReader): ServerStorageDeviceItem {
        var title: String? = null
        var size: Int? = null
        var tier: String? = null
        var action: String? = null
        var storage: String? = null
        // Every bit starts set, and a key that appears clears its bit even when its value is JSON
        // null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    title = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    size = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    tier = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    action = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    storage = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and its value are both consumed so the reader stops at the next key
                    // or at the object's end.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: the input {"title":"x","size":10} clears bits 0 and 1, leaving 0xfffffffc. That
        // differs from 0xffffffe0, so the reflective path supplies defaults for tier, action and
        // storage.
        return if (mask0 == 0xffffffe0.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            ServerStorageDeviceItem(
                    title = title, 
                    size = size, 
                    tier = tier, 
                    action = action, 
                    storage = storage
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ServerStorageDeviceItem> = this.constructorRef ?:
                ServerStorageDeviceItem::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // The lookup signature must match the synthetic constructor exactly. That is
                    // why size is declared as the boxed Integer type and the mask as a primitive
                    // int, and a mismatch would make the lookup throw.
                    this.constructorRef = it }
            // Values in slots whose mask bit is still set are ignored in favour of defaults, and
            // the final null fills the marker parameter.
            localConstructor.newInstance(
                    title,
        size,
        tier,
        action,
        storage,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ServerStorageDeviceItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // The keys are written in declaration order regardless of the order they were read in.
        writer.beginObject()
        writer.name("title")
        this.nullableStringAdapter.toJson(writer, value_.title)
        writer.name("size")
        this.nullableIntAdapter.toJson(writer, value_.size)
        writer.name("tier")
        this.nullableStringAdapter.toJson(writer, value_.tier)
        writer.name("action")
        this.nullableStringAdapter.toJson(writer, value_.action)
        writer.name("storage")
        this.nullableStringAdapter.toJson(writer, value_.storage)
        writer.endObject()
    }
}
