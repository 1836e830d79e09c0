/*
 * Maps the remote_access_details JSON key to and from RemoteAccessDetailsWrapper, handing the
 * nested object to the adapter Moshi returns for RemoteAccessDetails. fromJson tracks with a
 * one-bit mask whether the key appeared. If it did, the object is built directly; if not, it goes
 * through a cached reflective defaults constructor.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteAccessDetailsWrapperJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RemoteAccessDetailsWrapper>() {
  private val options: JsonReader.Options = JsonReader.Options.of("remote_access_details")

  /**
   * The adapter is nullable, so a JSON null for the nested object is stored as null instead of
   * throwing.
   */
  private val nullableRemoteAccessDetailsAdapter: JsonAdapter<RemoteAccessDetails?> =
      moshi.adapter(RemoteAccessDetails::class.java, emptySet(), "remoteAccessDetails")

  @Volatile
  private var constructorRef: Constructor<RemoteAccessDetailsWrapper>? = null

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("RemoteAccessDetailsWrapper").append(')') }

  override fun fromJson(reader: JsonReader): RemoteAccessDetailsWrapper {
    var remoteAccessDetails: RemoteAccessDetails? = null
    // Bit 0 stays set if the key never appears, which tells the defaults constructor to use null.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // remote_access_details
          remoteAccessDetails = nullableRemoteAccessDetailsAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed whole, name and value, so the loop moves to the next member.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key and a JSON null both end with a null field; only a present object gives a
    // value.
    return if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      RemoteAccessDetailsWrapper(
        remoteAccessDetails = remoteAccessDetails
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<RemoteAccessDetailsWrapper> = this.constructorRef ?:
          RemoteAccessDetailsWrapper::class.java.getDeclaredConstructor(RemoteAccessDetails::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          // Later calls reuse this cached constructor instead of looking it up again.
          this.constructorRef = it }
      localConstructor.newInstance(
          remoteAccessDetails,
          mask0,
          null
      )
    }
  }

  /**
   * The key is written every time, and a null inner value is passed on to the nested adapter.
   */
  override fun toJson(writer: JsonWriter, value: RemoteAccessDetailsWrapper?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("remote_access_details")
    nullableRemoteAccessDetailsAdapter.toJson(writer, value.remoteAccessDetails)
    writer.endObject()
  }
}
