/*
 * Converts a JSON object with a single "storage_device" array to and from
 * StorageDevicesCreateWrapper, and hands each list element to whatever adapter the Moshi instance
 * supplies for StorageDeviceCreateItem. fromJson walks the object keys once, keeps the last value
 * seen for the known key, discards all other keys and then builds the wrapper. toJson writes that
 * same single key back.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class StorageDevicesCreateWrapperJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StorageDevicesCreateWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("storage_device")

  private val listOfStorageDeviceCreateItemAdapter: JsonAdapter<List<StorageDeviceCreateItem>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      StorageDeviceCreateItem::class.java), emptySet(), "storageDevice")

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("StorageDevicesCreateWrapper").append(')')
  }

  /**
   * The property has no default, so an object that ends without "storage_device" fails with
   * missingProperty after the loop. An explicit JSON null fails earlier, inside the loop, with
   * unexpectedNull.
   */
  override fun fromJson(reader: JsonReader): StorageDevicesCreateWrapper {
    var storageDevice: List<StorageDeviceCreateItem>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> storageDevice = listOfStorageDeviceCreateItemAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("storageDevice", "storage_device", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return StorageDevicesCreateWrapper(
      storageDevice = storageDevice ?: throw Util.missingProperty("storageDevice", "storage_device", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: StorageDevicesCreateWrapper?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("storage_device")
    listOfStorageDeviceCreateItemAdapter.toJson(writer, value_.storageDevice)
    writer.endObject()
  }
}
