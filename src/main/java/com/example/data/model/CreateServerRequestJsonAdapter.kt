/*
 * Reads and writes CreateServerRequest as a JSON object whose only required key, "server", holds a
 * ServerCreatePayload handled by a nested Moshi adapter resolved once in the constructor. fromJson
 * loops over names, keeps the last "server" value seen, and skips any other key with its value.
 * After endObject it fails if the key never appeared. toJson mirrors this, emitting that one key.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CreateServerRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateServerRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("server")

  private val serverCreatePayloadAdapter: JsonAdapter<ServerCreatePayload> =
      moshi.adapter(ServerCreatePayload::class.java, emptySet(), "server")

  override fun toString(): String = "GeneratedJsonAdapter(${"CreateServerRequest"})"

  override fun fromJson(reader: JsonReader): CreateServerRequest {
    var server: ServerCreatePayload? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> server = serverCreatePayloadAdapter.fromJson(reader) ?: throw Util.unexpectedNull("server", "server", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A present-but-null value already failed with unexpectedNull, so only an absent key reaches
    // missingProperty here.
    return CreateServerRequest(
        server = server ?: throw Util.missingProperty("server", "server", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateServerRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("server")
    serverCreatePayloadAdapter.toJson(writer, value_.server)
    writer.endObject()
  }
}
