/*
 * Converts StorageDeviceCreateItem to and from a JSON object with keys action, storage, title,
 * size and tier. Reading stores each value in a nullable local and clears bits 0 and 4 of mask0
 * when the defaulted action and tier are seen. If both were seen, the primary constructor is
 * called. Otherwise Kotlin's default-argument constructor, looked up by reflection and cached,
 * takes the mask and supplies "clone" or "maxiops". Writing emits all five keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class StorageDeviceCreateItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StorageDeviceCreateItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("action", "storage", "title",
      "size", "tier")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "action")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "size")

  @Volatile
  private var constructorRef: Constructor<StorageDeviceCreateItem>? = null

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("StorageDeviceCreateItem").append(')')
  }

  public override fun fromJson(reader: JsonReader): StorageDeviceCreateItem {
    var action: String? = null
    var storage: String? = null
    var title: String? = null
    var size: Int? = null
    var tier: String? = null
    // Bits match constructor parameter positions: bit 0 is action and bit 4 (0x10) is tier, while
    // the required keys are not tracked.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action",
              reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> storage = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storage",
            "storage", reader)
        2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
            reader)
        3 -> size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
        4 -> {
          tier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tier", "tier", reader)
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For input that has tier but no action, mask0 is 0xffffffef, so this test fails and the
    // reflective path fills action with "clone".
    if (mask0 == 0xffffffee.toInt()) {
      // Both defaulted properties were present, so the primary constructor can be used.
      return StorageDeviceCreateItem(
          action = action!!,
          storage = storage ?: throw Util.missingProperty("storage", "storage", reader),
          title = title ?: throw Util.missingProperty("title", "title", reader),
          size = size ?: throw Util.missingProperty("size", "size", reader),
          tier = tier!!
      )
    } else {
      val localConstructor: Constructor<StorageDeviceCreateItem> = this.constructorRef ?:
          StorageDeviceCreateItem::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      // The reflective call does not enforce required keys, so each is checked here to fail with
      // the missing JSON key's name. action and tier may still be null, because their set mask
      // bits make the constructor use the defaults.
      if (storage == null) {
        throw Util.missingProperty("storage", "storage", reader)
      }
      if (title == null) {
        throw Util.missingProperty("title", "title", reader)
      }
      if (size == null) {
        throw Util.missingProperty("size", "size", reader)
      }
      return localConstructor.newInstance(
        action,
        storage,
        title,
        size,
        tier,
        mask0,
        null
      )
    }
  }

  /**
   * A null value must go through a nullSafe wrapper; any other value writes every property,
   * including ones equal to their defaults.
   */
  public override fun toJson(writer: JsonWriter, value_: StorageDeviceCreateItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.name("storage")
    stringAdapter.toJson(writer, value_.storage)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("size")
    intAdapter.toJson(writer, value_.size)
    writer.name("tier")
    stringAdapter.toJson(writer, value_.tier)
    writer.endObject()
  }
}
