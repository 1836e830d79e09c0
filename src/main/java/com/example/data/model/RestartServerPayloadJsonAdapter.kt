/*
 * Reads and writes RestartServerPayload, mapping stopType, timeout and timeoutAction to the JSON
 * names "stop_type", "timeout" and "timeout_action". fromJson clears one bit for each key it sees.
 * If all three appear it calls the constructor directly. Otherwise it passes the mask to a cached
 * defaults constructor, so absent keys take the defaults "soft", 60 and "destroy". stop_type may
 * be absent but never null.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Mirrors the `generateAdapter = true` contract on [RestartServerPayload]
 * ([stopType], [timeout], [timeoutAction]) for the restart flow.
 */
@Suppress("LocalVariableName", "UNCHECKED_CAST", "DEPRECATION", "SpellCheckingInspection")
public class RestartServerPayloadJsonAdapter(moshi: Moshi) :
  JsonAdapter<RestartServerPayload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("stop_type", "timeout",
      "timeout_action")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "stopType")

  /**
   * The boxed Int type lets a JSON null be read as a null timeout instead of failing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
    emptySet(), "timeout")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
    emptySet(), "timeoutAction")

  @Volatile
  private var constructorRef: Constructor<RestartServerPayload>? = null

  override fun toString(): String = "GeneratedJsonAdapter(RestartServerPayload)"

  override fun fromJson(reader: JsonReader): RestartServerPayload {
    var _reader: JsonReader = reader
    var stopType: String? = null
    var timeout: Int? = null
    var timeoutAction: String? = null
    // Each cleared bit marks a property that was present in the JSON.
    var mask0 = -1
    _reader.beginObject()
    while (_reader.hasNext()) {
      when (_reader.selectName(options)){
        0 -> {
          // An explicit null stop_type throws here, naming both the property and its JSON key.
          stopType = stringAdapter.fromJson(_reader) ?:
              throw Util.unexpectedNull("stopType", "stop_type", _reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // An explicit "timeout": null clears bit 1 and stays null. Only an absent key yields 60.
          timeout = nullableIntAdapter.fromJson(_reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          timeoutAction = nullableStringAdapter.fromJson(_reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          _reader.skipName()
          _reader.skipValue()
        }
      }
    }
    _reader.endObject()
    // For {"stop_type":"hard"} the mask is 0xfffffffe. Bits 1 and 2 stay set, so the result has
    // timeout 60 and timeoutAction "destroy".
    if (mask0 == 0xfffffff8.toInt()) {
      // All properties are present, call the constructor directly.
      return RestartServerPayload(
          stopType = stopType as String,
          timeout = timeout,
          timeoutAction = timeoutAction,
      )
    } else {
      // Some properties are missing, let the defaults constructor fill them in.
      val localConstructor: Constructor<RestartServerPayload> = this.constructorRef
          ?: RestartServerPayload::class.java.getDeclaredConstructor(String::class.java,
              Int::class.javaObjectType, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // When stop_type is absent, stopType is still null here, but bit 0 is set, so the
      // constructor substitutes "soft" instead of using the null.
      return localConstructor.newInstance(stopType, timeout, timeoutAction, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value: RestartServerPayload?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("stop_type")
    stringAdapter.toJson(writer, value.stopType)
    writer.name("timeout")
    nullableIntAdapter.toJson(writer, value.timeout)
    writer.name("timeout_action")
    nullableStringAdapter.toJson(writer, value.timeoutAction)
    writer.endObject()
  }
}
