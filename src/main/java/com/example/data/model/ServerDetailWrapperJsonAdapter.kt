/*
 * Reads and writes ServerDetailWrapper as a JSON object whose one key, server, holds a
 * ServerDetail that is handled by the adapter Moshi supplies for that type.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ServerDetailWrapperJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerDetailWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("server")

  private val serverDetailAdapter: JsonAdapter<ServerDetail> = moshi.adapter(ServerDetail::class.java,
      emptySet(), "server")

  /**
   * Capacity 41 matches GeneratedJsonAdapter(ServerDetailWrapper): 21 characters of prefix, 19 of
   * name and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ServerDetailWrapper").append(')')
    }

  override fun fromJson(reader: JsonReader): ServerDetailWrapper {
    var server: ServerDetail? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null server value fails at once, other keys are skipped, and a missing server fails
        // only after endObject.
        0 -> server = serverDetailAdapter.fromJson(reader) ?: throw Util.unexpectedNull("server",
            "server", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ServerDetailWrapper(
        server = server ?: throw Util.missingProperty("server", "server", reader)
    )
  }

  /**
   * A null wrapper is refused, and the nested ServerDetail is written through the same delegate
   * adapter that reads it.
   */
  override fun toJson(writer: JsonWriter, value_: ServerDetailWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("server")
    serverDetailAdapter.toJson(writer, value_.server)
    writer.endObject()
  }
}
