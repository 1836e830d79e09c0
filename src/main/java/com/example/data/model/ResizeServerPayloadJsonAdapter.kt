/*
 * Reads and writes ResizeServerPayload as an object with one required string "plan". Because plan
 * has no default, no mask or reflective constructor is needed. A null value fails through
 * unexpectedNull, an absent key fails through missingProperty, and other names are skipped.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Mirrors the `generateAdapter = true` contract on [ResizeServerPayload]
 * ([plan]) for the resizing flow.
 */
@Suppress("LocalVariableName", "UNCHECKED_CAST", "DEPRECATION", "SpellCheckingInspection")
public class ResizeServerPayloadJsonAdapter(moshi: Moshi) :
  JsonAdapter<ResizeServerPayload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("plan")

  /**
   * Moshi's String adapter returns null for a JSON null, and the caller turns that null into an
   * error, so plan is never null when written.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "plan")

  override fun toString(): String = "GeneratedJsonAdapter(ResizeServerPayload)"

  override fun fromJson(reader: JsonReader): ResizeServerPayload {
    var _reader: JsonReader = reader
    var plan: String? = null
    _reader.beginObject()
    // Names are matched against options by index, so 0 is "plan" and -1 is any unrecognised name.
    while (_reader.hasNext()) {
      when (_reader.selectName(options)){
        0 -> plan = stringAdapter.fromJson(_reader) ?:
            throw Util.unexpectedNull("plan", "plan", _reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    return ResizeServerPayload(
        plan = plan ?: throw Util.missingProperty("plan", "plan", _reader),
    )
  }

  override fun toJson(writer: JsonWriter, value: ResizeServerPayload?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("plan")
    stringAdapter.toJson(writer, value.plan)
    writer.endObject()
  }
}
