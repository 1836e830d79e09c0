/*
 * Reads and writes AllIpAddressesList as JSON, delegating each element to the IpAddressDetail
 * adapter that Moshi supplies. fromJson tracks whether ip_address was seen in a one-bit mask. A
 * present list goes straight to the constructor, while an absent one goes through Kotlin's
 * defaults constructor, found once by reflection and cached, so the list defaults to empty. An
 * explicit null list is rejected.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AllIpAddressesListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AllIpAddressesList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ip_address")

    /**
     * Built from a parameterized List<IpAddressDetail> type so Moshi can resolve the element
     * adapter; a raw List class would lose the element type.
     */
    private val listOfIpAddressDetailAdapter: JsonAdapter<List<IpAddressDetail>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, IpAddressDetail::class.java),
            emptySet(), "ipAddress")

    @Volatile
    private var constructorRef: Constructor<AllIpAddressesList>? = null

    /**
     * The capacity 40 is 21 for "GeneratedJsonAdapter(" plus 18 for "AllIpAddressesList" plus 1
     * for ")".
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("AllIpAddressesList").append(')')
    }

    override fun fromJson(reader: JsonReader): AllIpAddressesList {
        var ipAddress: List<IpAddressDetail>? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ipAddress = listOfIpAddressDetailAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("ipAddress", "ip_address", reader)
                    // The bit is cleared only after a non-null list has been stored, so the
                    // ipAddress!! below cannot fail.
                    mask0 = mask0 and (1 shl 0).inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Key present: -1 with bit 0 cleared is 0xfffffffe, so the constructor is called directly.
        // Key absent: the mask stays -1, so the reflective path runs with bit 0 set.
        if (mask0 == 0xfffffffe.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return AllIpAddressesList(
                ipAddress = ipAddress!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                AllIpAddressesList::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // ipAddress is null here, but bit 0 in mask0 makes the defaults constructor ignore it
            // and use emptyList instead.
            return localConstructor.newInstance(
                ipAddress,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AllIpAddressesList?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ip_address")
        // The whole list is written through the element adapter, and an empty list comes out as an
        // empty JSON array.
        listOfIpAddressDetailAdapter.toJson(writer, value_.ipAddress)

        writer.endObject()
    }
}
