/*
 * Converts StopServerPayload to and from a JSON object with the single key stop_type. Because
 * stopType has a default, reading records in a bitmask whether the key was seen. If it was, the
 * primary constructor is called directly. If not, Kotlin's default-argument constructor is found
 * by reflection, cached, and told through the mask to fill in the default.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StopServerPayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StopServerPayload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("stop_type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "stopType")

  @Volatile
  private var constructorRef: Constructor<StopServerPayload>? = null

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("StopServerPayload").append(')')
  }

  public override fun fromJson(reader: JsonReader): StopServerPayload {
    var stopType: String? = null
    // All bits set means every defaulted parameter is still missing; clearing bit 0 marks stopType
    // as read, so seeing the key leaves -2.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          stopType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopType",
              "stop_type", reader)
          mask0 = mask0 and 1.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    if (mask0 == -2) {
      return StopServerPayload(
        stopType = stopType!!
      )
    } else {
      // With stop_type absent, mask0 stays -1 and stopType stays null, and the set bit 0 makes the
      // constructor substitute "soft".
      val localConstructor: Constructor<StopServerPayload> = this.constructorRef ?:
          StopServerPayload::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      return localConstructor.newInstance(stopType, mask0, null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: StopServerPayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stop_type")
    stringAdapter.toJson(writer, value_.stopType)
    writer.endObject()
  }
}
