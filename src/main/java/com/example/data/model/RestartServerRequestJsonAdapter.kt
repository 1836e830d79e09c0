/*
 * Converts a `RestartServerRequest` to and from a JSON object with one key, "restart_server". The
 * nested value is handled by the adapter that Moshi supplies for `RestartServerPayload`. Reading
 * skips unknown keys and fails if the key is absent or null.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class RestartServerRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RestartServerRequest>() {
  /**
   * `selectName` returns 0 for "restart_server" and -1 for any other name, and these values drive
   * the `when` in `fromJson`.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("restart_server")

  private val restartServerPayloadAdapter: JsonAdapter<RestartServerPayload> =
      moshi.adapter<RestartServerPayload>(RestartServerPayload::class.java, emptySet(),
      "restartServer")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("RestartServerRequest").append(')') }

  public override fun fromJson(reader: JsonReader): RestartServerRequest {
    var restartServer: RestartServerPayload? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // If the key appears more than once, the last value wins.
          restartServer = restartServerPayloadAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("restartServer", "restart_server", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absence is only detected after `endObject`, so a missing key throws `missingProperty`
    // instead of `unexpectedNull`.
    return RestartServerRequest(
        restartServer = restartServer ?: throw Util.missingProperty("restartServer",
            "restart_server", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RestartServerRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("restart_server")
    restartServerPayloadAdapter.toJson(writer, value_.restartServer)
    writer.endObject()
  }
}
