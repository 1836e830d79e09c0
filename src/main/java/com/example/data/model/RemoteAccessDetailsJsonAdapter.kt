/*
 * Reads and writes RemoteAccessDetails as JSON with Moshi, sharing one nullable string adapter
 * across all five fields. fromJson clears a field's bit in a mask for each name it sees. Fields
 * never seen keep their defaults through a cached reflective constructor. toJson writes all five
 * names in fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteAccessDetailsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteAccessDetails>() {
  /**
   * Positions 0 to 4 line up with the when branches in fromJson and with bits 0 to 4 of the mask.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "host", "port",
      "password", "vnc")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<RemoteAccessDetails>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("RemoteAccessDetails").append(')') }

  override fun fromJson(reader: JsonReader): RemoteAccessDetails {
    var type: String? = null
    var host: String? = null
    var port: String? = null
    var password: String? = null
    var vnc: String? = null
    // A set bit means the matching parameter was absent and must take its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null still clears the bit, so "type": null yields null rather than
        // "vnc".
        0 -> {
          // type
          type = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        // Bit 1 marks host; later branches clear bits 2, 3 and 4 in the same way.
        1 -> {
          // host
          host = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // port
          port = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // password
          password = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // vnc
          vnc = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown names are dropped along with their values and leave the mask unchanged.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe0 has bits 0 to 4 clear, meaning all five names appeared. Example: {"host":"h"}
    // leaves the mask at 0xfffffffd, so this branch is skipped and the defaults constructor sets
    // type to "vnc" and the other three fields to null.
    return if (mask0 == 0xffffffe0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      RemoteAccessDetails(
        type = type,
        host = host,
        port = port,
        password = password,
        vnc = vnc
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RemoteAccessDetails> = this.constructorRef ?:
          RemoteAccessDetails::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Stores the found constructor so later calls skip the reflective lookup.
          this.constructorRef = it }
      // Arguments follow the declared parameter order, then the mask, then null for the marker
      // parameter.
      localConstructor.newInstance(
          type,
          host,
          port,
          password,
          vnc,
          mask0,
          null
      )
    }
  }

  /**
   * A null value throws here. Null fields are not skipped but passed on to the string adapter.
   */
  override fun toJson(writer: JsonWriter, value: RemoteAccessDetails?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    nullableStringAdapter.toJson(writer, value.type)
    writer.name("host")
    nullableStringAdapter.toJson(writer, value.host)
    writer.name("port")
    nullableStringAdapter.toJson(writer, value.port)
    writer.name("password")
    nullableStringAdapter.toJson(writer, value.password)
    writer.name("vnc")
    nullableStringAdapter.toJson(writer, value.vnc)
    writer.endObject()
  }
}
