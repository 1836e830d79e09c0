/*
 * Reads and writes RenameServerPayload as a JSON object with optional "title" and "hostname"
 * strings, using one nullable string adapter for both. fromJson records in a bitmask which names
 * appeared. When both appear, it calls the plain constructor. Otherwise it calls a cached defaults
 * constructor that receives the mask, so absent fields take the class's defaults while explicit
 * nulls stay null.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Mirrors the `generateAdapter = true` contract on [RenameServerPayload]
 * ([title], [hostname]) for the renaming flow.
 */
@Suppress("LocalVariableName", "UNCHECKED_CAST", "DEPRECATION", "SpellCheckingInspection")
public class RenameServerPayloadJsonAdapter(moshi: Moshi) :
  JsonAdapter<RenameServerPayload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "hostname")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
    emptySet(), "title")

  @Volatile
  private var constructorRef: Constructor<RenameServerPayload>? = null

  override fun toString(): String = "GeneratedJsonAdapter(RenameServerPayload)"

  override fun fromJson(reader: JsonReader): RenameServerPayload {
    var _reader: JsonReader = reader
    var title: String? = null
    var hostname: String? = null
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)){
        0 -> {
          title = nullableStringAdapter.fromJson(_reader)
          // Bit 0 is cleared even when the value read is null, so an explicit "title": null is
          // kept rather than replaced by a default.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          hostname = nullableStringAdapter.fromJson(_reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    // Both bits cleared leaves 0xfffffffc. For {"title":"web"} the mask is 0xfffffffe, so bit 1 is
    // still set and tells the defaults constructor to supply hostname.
    if (mask0 == 0xfffffffc.toInt()) {
      // All properties are present, call the constructor directly.
      return RenameServerPayload(
          title = title,
          hostname = hostname,
      )
    } else {
      // Some properties are missing, let the defaults constructor fill them in.
      val localConstructor: Constructor<RenameServerPayload> = this.constructorRef
          ?: RenameServerPayload::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(title, hostname, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: RenameServerPayload?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("hostname")
    nullableStringAdapter.toJson(writer, value.hostname)
    writer.endObject()
  }
}
