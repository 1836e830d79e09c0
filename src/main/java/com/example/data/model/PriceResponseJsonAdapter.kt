/*
 * Converts between JSON objects and PriceResponse values with Moshi. fromJson walks the object's
 * names, reads "prices" through a map adapter and records in a bitmask whether that name was
 * present. toJson writes the one field back. The mask decides between the plain constructor and a
 * defaults constructor found by reflection, which is looked up once and then cached.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PriceResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PriceResponse>() {
  /**
   * Index 0 of these options is the case matched in fromJson's when.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("prices")

  private val mapOfStringPriceItemAdapter: JsonAdapter<Map<String, PriceItem>> =
      moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
      PriceItem::class.java), emptySet(), "prices")

  /**
   * Filled after the first reflective lookup; volatile so other threads see the stored reference.
   */
  @Volatile
  private var constructorRef: Constructor<PriceResponse>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("PriceResponse").append(')') }

  override fun fromJson(reader: JsonReader): PriceResponse {
    var prices: Map<String, PriceItem>? = null
    // All bits start set, meaning every defaulted parameter is missing until its name is read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for prices throws instead of falling back to the empty map.
        0 -> {
          // prices
          prices = mapOfStringPriceItemAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("prices", "prices", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader lined up on the next member.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // When prices was read, the mask equals 0xfffffffe and prices is non-null, so the !! holds.
    // Otherwise bit 0 is still set in the mask handed over, and the constructor supplies
    // emptyMap().
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      PriceResponse(
        prices = prices!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<PriceResponse> = this.constructorRef ?:
          PriceResponse::class.java.getDeclaredConstructor(MutableMap::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          prices,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: PriceResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("prices")
    mapOfStringPriceItemAdapter.toJson(writer, value.prices)
    writer.endObject()
  }
}
