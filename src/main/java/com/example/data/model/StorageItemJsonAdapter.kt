/*
 * Reads and writes StorageItem JSON objects, using a string adapter for the required uuid and
 * nullable adapters for the six optional fields. fromJson records in a bit mask which optional
 * keys appeared. It then calls either the plain constructor or a cached reflective constructor
 * that fills in Kotlin defaults for the keys that were missing. toJson passes all seven fields to
 * the writer in declaration order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class StorageItemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<StorageItem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("uuid", "title", "size", "type",
      "state", "tier", "servers")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uuid")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "size")

  private val nullableStorageServersWrapperAdapter: JsonAdapter<StorageServersWrapper?> =
      moshi.adapter(StorageServersWrapper::class.java, emptySet(), "servers")

  @Volatile
  private var constructorRef: Constructor<StorageItem>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("StorageItem").append(')')
  }

  override fun fromJson(reader: JsonReader): StorageItem {
    reader.beginObject()

    var uuid: String? = null
    var title: String? = null
    var size: Int? = null
    var type: String? = null
    var state: String? = null
    var tier: String? = null
    var servers: StorageServersWrapper? = null

    // Starts with every bit set, and bits 1 through 6 stand for title through servers. Each bit is
    // cleared when its key is read, even if the value is JSON null. Bit 0 is never cleared because
    // uuid has no default.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          uuid = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("uuid", "uuid", reader)
        }
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          size = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          state = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 16.inv()
        }
        5 -> {
          tier = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 32.inv()
        }
        6 -> {
          servers = nullableStorageServersWrapperAdapter.fromJson(reader)
          mask0 = mask0 and 64.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFF81 is the mask with exactly bits 1 to 6 cleared, meaning all six optional keys were
    // present. In that case no defaults are needed and the direct constructor is used.
    if (mask0 == 0xFFFFFF81.toInt()) {
      return StorageItem(
        uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
        title = title,
        size = size,
        type = type,
        state = state,
        tier = tier,
        servers = servers
      )
    } else {
      // Example: {"uuid":"a","size":5} leaves mask0 as -1 and 4.inv(), which is 0xFFFFFFFB. The
      // bits still set for title, type, state, tier and servers tell Kotlin's default-argument
      // constructor to use their null defaults, and the trailing null fills its marker parameter.
      val localConstructor: Constructor<StorageItem> = this.constructorRef ?:
          StorageItem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaObjectType, String::class.java, String::class.java, String::class.java,
          StorageServersWrapper::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it
      }
      return localConstructor.newInstance(
        uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
        title,
        size,
        type,
        state,
        tier,
        servers,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: StorageItem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uuid")
    stringAdapter.toJson(writer, value_.uuid)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("size")
    nullableIntAdapter.toJson(writer, value_.size)
    writer.name("type")
    nullableStringAdapter.toJson(writer, value_.type)
    writer.name("state")
    nullableStringAdapter.toJson(writer, value_.state)
    writer.name("tier")
    nullableStringAdapter.toJson(writer, value_.tier)
    writer.name("servers")
    nullableStorageServersWrapperAdapter.toJson(writer, value_.servers)
    writer.endObject()
  }
}
