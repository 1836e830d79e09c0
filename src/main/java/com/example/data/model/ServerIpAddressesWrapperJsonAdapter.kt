/*
 * Converts a JSON object with the key ip_address to and from ServerIpAddressesWrapper, delegating
 * the array to a Moshi list adapter for ServerIpAddressItem. fromJson records in a one-bit mask
 * whether the key appeared. It then builds the wrapper directly, or reflectively so that the
 * empty-list default applies.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServerIpAddressesWrapperJsonAdapter(moshi: Moshi
) : JsonAdapter<ServerIpAddressesWrapper>() {

    /**
     * Index 0 is the only known name, and every other key is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ip_address")

    /**
     * The parameterized List type lets Moshi resolve an element adapter for ServerIpAddressItem.
     */
    private val listOfServerIpAddressItemAdapter: JsonAdapter<List<ServerIpAddressItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            ServerIpAddressItem::class.java), emptySet(), "ipAddress")

    /**
     * 46 = 21 prefix characters + 24 for the class name + 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("ServerIpAddressesWrapper").append(')') }

    @Volatile
    private var constructorRef: Constructor<ServerIpAddressesWrapper>? = null

    override fun fromJson(reader: JsonReader): ServerIpAddressesWrapper {
        var ipAddress: List<ServerIpAddressItem>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    // An explicit JSON null is rejected here instead of falling back to the
                    // default, because the property type is non-null.
                    ipAddress = this.listOfServerIpAddressItemAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("ipAddress", "ip_address", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xfffffffe only after branch 0 has run. That branch cleared the bit only
        // after assigning a non-null list, so the !! below cannot fail.
        return if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            ServerIpAddressesWrapper(
                    ipAddress = ipAddress!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<ServerIpAddressesWrapper> = this.constructorRef ?:
                ServerIpAddressesWrapper::class.java.getDeclaredConstructor(List::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // With bit 0 still set, the synthetic constructor ignores the null ipAddress and
            // substitutes emptyList.
            localConstructor.newInstance(
                    ipAddress,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: ServerIpAddressesWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ip_address")
        // The list adapter writes each item through the item adapter, and an empty list is written
        // as an empty array.
        this.listOfServerIpAddressItemAdapter.toJson(writer, value_.ipAddress)
        writer.endObject()
    }
}
