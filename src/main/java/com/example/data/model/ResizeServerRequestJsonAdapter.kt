/*
 * Reads and writes ResizeServerRequest as an object with a single required "server" key. Its value
 * is passed to the ResizeServerPayload adapter, so a missing or null "plan" inside it surfaces as
 * that adapter's error. Unknown names at this level are skipped, and a null or absent "server"
 * throws.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Mirrors the `generateAdapter = true` contract on [ResizeServerRequest]
 * for the resizing flow.
 */
@Suppress("LocalVariableName", "UNCHECKED_CAST", "DEPRECATION", "SpellCheckingInspection")
public class ResizeServerRequestJsonAdapter(moshi: Moshi) :
  JsonAdapter<ResizeServerRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("server")

  private val resizeServerPayloadAdapter: JsonAdapter<ResizeServerPayload> =
      moshi.adapter(ResizeServerPayload::class.java, emptySet(), "server")

  override fun toString(): String = "GeneratedJsonAdapter(ResizeServerRequest)"

  override fun fromJson(reader: JsonReader): ResizeServerRequest {
    var _reader: JsonReader = reader
    var server: ResizeServerPayload? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)){
        // A duplicate "server" key overwrites the earlier payload, so only the last one reaches
        // the constructor.
        0 -> server = resizeServerPayloadAdapter.fromJson(_reader) ?:
            throw Util.unexpectedNull("server", "server", _reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    return ResizeServerRequest(
        server = server ?: throw Util.missingProperty("server", "server", _reader),
    )
  }

  override fun toJson(writer: JsonWriter, value: ResizeServerRequest?) {
    // A null request is refused, so callers that need null output must wrap this adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("server")
    resizeServerPayloadAdapter.toJson(writer, value.server)
    writer.endObject()
  }
}
