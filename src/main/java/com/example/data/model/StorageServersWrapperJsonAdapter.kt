/*
 * Converts StorageServersWrapper to and from a JSON object whose only known key is "server", a
 * string array. fromJson tracks in a one-bit mask whether that key appeared. It then uses the
 * direct constructor, or a lazily cached reflective one that applies the empty-list default.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StorageServersWrapperJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StorageServersWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("server")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "server")

  @Volatile
  private var constructorRef: Constructor<StorageServersWrapper>? = null

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("StorageServersWrapper").append(')')
  }

  override fun fromJson(reader: JsonReader): StorageServersWrapper {
    reader.beginObject()

    var server: List<String>? = null

    // Bit 0 stands for "server". It is cleared only after a non-null list is read, because a JSON
    // null throws unexpectedNull first.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          server = listOfStringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("server", "server", reader)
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
    // A mask of 0xFFFFFFFE means the key was present, so server is non-null here and the !! cannot
    // fail.
    if (mask0 == 0xFFFFFFFE.toInt()) {
      return StorageServersWrapper(
        server = server!!
      )
    } else {
      // Reached for input such as {}, where mask0 stays -1. The set bit makes the default-argument
      // constructor substitute emptyList() for the null passed in.
      val localConstructor: Constructor<StorageServersWrapper> = this.constructorRef ?:
          StorageServersWrapper::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
        server,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: StorageServersWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("server")
    listOfStringAdapter.toJson(writer, value_.server)
    writer.endObject()
  }
}
