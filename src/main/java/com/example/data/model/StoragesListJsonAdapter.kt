/*
 * Converts StoragesList to and from a JSON object with one "storage" array, handing each element
 * to Moshi's adapter for StorageItem. fromJson skips unknown keys and notes in a one-bit mask
 * whether "storage" appeared. It then builds the result directly, or through a cached reflective
 * constructor that supplies the empty-list default.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StoragesListJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StoragesList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("storage")

  private val listOfStorageItemAdapter: JsonAdapter<List<StorageItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, StorageItem::class.java), emptySet(),
      "storage")

  @Volatile
  private var constructorRef: Constructor<StoragesList>? = null

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("StoragesList").append(')')
  }

  override fun fromJson(reader: JsonReader): StoragesList {
    reader.beginObject()

    var storage: List<StorageItem>? = null

    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for "storage" is rejected rather than treated as missing, so the default
          // applies only when the key is absent.
          storage = listOfStorageItemAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("storage", "storage", reader)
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
    // With the key present, storage was assigned a non-null list, so the !! holds.
    if (mask0 == 0xFFFFFFFE.toInt()) {
      return StoragesList(
        storage = storage!!
      )
    } else {
      // Example: {"other":1} skips the unknown key and leaves mask0 at -1, which yields
      // StoragesList(emptyList()).
      val localConstructor: Constructor<StoragesList> = this.constructorRef ?:
          StoragesList::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
        storage,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: StoragesList?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("storage")
    listOfStorageItemAdapter.toJson(writer, value_.storage)
    writer.endObject()
  }
}
