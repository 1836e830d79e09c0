/*
 * Reads and writes StopServerRequest as a JSON object whose only key, stop_server, holds a nested
 * object. That nested object is delegated to the StopServerPayload adapter returned by the
 * supplied Moshi. Reading collects the nested payload, skips names it does not know, and builds
 * the request once the object is closed. Writing emits stop_server followed by the nested payload.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StopServerRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StopServerRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("stop_server")

  private val stopServerPayloadAdapter: JsonAdapter<StopServerPayload> =
      moshi.adapter(StopServerPayload::class.java, emptySet(), "stopServer")

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("StopServerRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): StopServerRequest {
    var stopServer: StopServerPayload? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index of a matching name in options, or -1 for any other name,
      // leaving that name unread so the -1 branch must skip the name and then its value.
      when (reader.selectName(options)) {
        0 -> stopServer = stopServerPayloadAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopServer",
            "stop_server", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StopServerRequest(
        stopServer = stopServer ?: throw Util.missingProperty("stopServer", "stop_server", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: StopServerRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stop_server")
    stopServerPayloadAdapter.toJson(writer, value_.stopServer)
    writer.endObject()
  }
}
