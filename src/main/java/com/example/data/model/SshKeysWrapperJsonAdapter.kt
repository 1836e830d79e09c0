/*
 * Reads and writes a SshKeysWrapper as a JSON object with one key, ssh_key, whose value is a list
 * of strings. The list is handled by a list adapter taken from the supplied Moshi. Reading holds
 * the value in a local and builds the wrapper only after the object closes; writing emits the same
 * single key.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SshKeysWrapperJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SshKeysWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ssh_key")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "sshKey")

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("SshKeysWrapper").append(')')
  }

  /**
   * ssh_key must be present with a non-null list. An explicit null fails at once, an absent key
   * fails after endObject, and if the key repeats the last value wins.
   */
  public override fun fromJson(reader: JsonReader): SshKeysWrapper {
    var sshKey: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> sshKey = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sshKey",
            "ssh_key", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SshKeysWrapper(
        sshKey = sshKey ?: throw Util.missingProperty("sshKey", "ssh_key", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SshKeysWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ssh_key")
    listOfStringAdapter.toJson(writer, value_.sshKey)
    writer.endObject()
  }
}
