/*
 * Converts PriceItem to and from a JSON object with price and currency keys, using Moshi's
 * nullable Double and String adapters. Reading tracks which keys are present in a bit mask. It
 * calls the primary constructor when both keys appeared, otherwise the reflective defaults
 * constructor cached in a volatile field. Writing sends both fields in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PriceItemJsonAdapter(moshi: Moshi) : JsonAdapter<PriceItem>() {
    private val options: JsonReader.Options = JsonReader.Options.of("price", "currency")

    /**
     * javaObjectType requests the boxed Double, so the adapter's type matches the nullable Double
     * property.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "price")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "currency")

    @Volatile
    private var constructorRef: Constructor<PriceItem>? = null

    override fun fromJson(reader: JsonReader): PriceItem {
        // Bit 0 clears when price is read and bit 1 when currency is read. Reading both leaves
        // 0xfffffffc; reading price alone leaves 0xfffffffe.
        var mask0 = -1
        var price: Double? = null
        var currency: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    price = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        if (mask0 == 0xfffffffc.toInt()) {
            return PriceItem(
                    price,
                    currency
            )
        }
        // The lookup takes the two field types, the int mask and Moshi's constructor marker. The
        // result is cached, so reflection normally runs once per adapter instance.
        val localConstructor: Constructor<PriceItem> = this.constructorRef ?:
                PriceItem::class.java.getDeclaredConstructor(Double::class.javaObjectType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it }
        return localConstructor.newInstance(
                price,
                currency,
                mask0,
                null
        )
    }

    override fun toJson(writer: JsonWriter, value_: PriceItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("price")
        nullableDoubleAdapter.toJson(writer, value_.price)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.endObject()
    }

    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("PriceItem").append(')')
        }
}
