/*
 * Reads and writes RenameServerRequest as an object with a single required "server" key holding a
 * RenameServerPayload, and hands the nested object to the payload adapter obtained from Moshi.
 * Reading rejects both an explicit null and an absent key, and skips any other names.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Mirrors the `generateAdapter = true` contract on [RenameServerRequest]
 * for the renaming flow.
 */
@Suppress("LocalVariableName", "UNCHECKED_CAST", "DEPRECATION", "SpellCheckingInspection")
public class RenameServerRequestJsonAdapter(moshi: Moshi) :
  JsonAdapter<RenameServerRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("server")

  private val renameServerPayloadAdapter: JsonAdapter<RenameServerPayload> =
      moshi.adapter(RenameServerPayload::class.java, emptySet(), "server")

  override fun toString(): String = "GeneratedJsonAdapter(RenameServerRequest)"

  override fun fromJson(reader: JsonReader): RenameServerRequest {
    var _reader: JsonReader = reader
    var server: RenameServerPayload? = null
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)){
        // If "server" appears more than once, each occurrence is read and the last one wins. A
        // null value throws at once rather than at the end.
        0 -> server = renameServerPayloadAdapter.fromJson(_reader) ?:
            throw Util.unexpectedNull("server", "server", _reader)
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    // Reaching here with server still null means the key never appeared, so missingProperty
    // reports it.
    return RenameServerRequest(
        server = server ?: throw Util.missingProperty("server", "server", _reader),
    )
  }

  override fun toJson(writer: JsonWriter, value: RenameServerRequest?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("server")
    renameServerPayloadAdapter.toJson(writer, value.server)
    writer.endObject()
  }
}
