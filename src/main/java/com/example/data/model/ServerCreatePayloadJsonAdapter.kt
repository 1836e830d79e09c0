/*
 * Converts a `ServerCreatePayload` to and from a JSON object with eight snake_case keys, using one
 * shared String adapter and Moshi-supplied adapters for the nested wrapper and login-user types.
 * `fromJson` collects each field into a nullable local and tracks in `mask0` whether "metadata"
 * was seen. After the object closes, it either calls the primary constructor directly or calls the
 * Kotlin defaults constructor, so that "yes" fills in a missing metadata. `toJson` always writes
 * every key.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class ServerCreatePayloadJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ServerCreatePayload>() {
  /**
   * The position of each name here is the index `selectName` returns, so reordering this list
   * means renumbering the `when` branches in `fromJson`.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("zone", "title", "hostname",
      "plan", "metadata", "user_data", "storage_devices", "login_user")

  /**
   * A single String adapter serves all six string fields; the "zone" argument is only used by
   * Moshi when reporting errors.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "zone")

  private val storageDevicesCreateWrapperAdapter: JsonAdapter<StorageDevicesCreateWrapper> =
      moshi.adapter<StorageDevicesCreateWrapper>(StorageDevicesCreateWrapper::class.java,
      emptySet(), "storageDevices")

  private val loginUserCreatePayloadAdapter: JsonAdapter<LoginUserCreatePayload> =
      moshi.adapter<LoginUserCreatePayload>(LoginUserCreatePayload::class.java, emptySet(),
      "loginUser")

  /**
   * The defaults constructor is looked up lazily and cached here. If two threads race, both fetch
   * the same constructor and either store is fine.
   */
  @Volatile
  private var constructorRef: Constructor<ServerCreatePayload>? = null

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ServerCreatePayload").append(')') }

  public override fun fromJson(reader: JsonReader): ServerCreatePayload {
    var zone: String? = null
    var title: String? = null
    var hostname: String? = null
    var plan: String? = null
    var metadata: String? = null
    var userData: String? = null
    var storageDevices: StorageDevicesCreateWrapper? = null
    var loginUser: LoginUserCreatePayload? = null
    // Bit 4 stands for parameter index 4 (`metadata`), the only parameter with a default. Starting
    // at -1 means every bit is set, which tells the defaults constructor to supply every
    // defaultable argument.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          zone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zone", "zone",
              reader)
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title",
              reader)
        }
        2 -> {
          hostname = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hostname",
              "hostname", reader)
        }
        3 -> {
          plan = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("plan", "plan",
              reader)
        }
        4 -> {
          metadata = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("metadata",
              "metadata", reader)
          // Clearing bit 4 records that metadata came from JSON, so its default must not be
          // applied. For example, -1 with 0x10 cleared becomes -17.
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          userData = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userData",
              "user_data", reader)
        }
        6 -> {
          storageDevices = storageDevicesCreateWrapperAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("storageDevices", "storage_devices", reader)
        }
        7 -> {
          loginUser = loginUserCreatePayloadAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("loginUser", "login_user", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -17 (0xffffffef) means metadata was read as a non-null string, which makes the cast of
    // `metadata` below safe. If the JSON had no "metadata" key, `mask0` stays at -1 and the
    // reflective branch runs.
    if (mask0 == 0xffffffef.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ServerCreatePayload(
          zone = zone ?: throw Util.missingProperty("zone", "zone", reader),
          title = title ?: throw Util.missingProperty("title", "title", reader),
          hostname = hostname ?: throw Util.missingProperty("hostname", "hostname", reader),
          plan = plan ?: throw Util.missingProperty("plan", "plan", reader),
          metadata = metadata as String,
          userData = userData ?: throw Util.missingProperty("userData", "user_data", reader),
          storageDevices = storageDevices ?: throw Util.missingProperty("storageDevices",
              "storage_devices", reader),
          loginUser = loginUser ?: throw Util.missingProperty("loginUser", "login_user", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ServerCreatePayload> = this.constructorRef ?:
          ServerCreatePayload::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, StorageDevicesCreateWrapper::class.java,
          LoginUserCreatePayload::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // In this branch `metadata` is null. Because bit 4 is set in `mask0`, the defaults
      // constructor replaces it with "yes". The trailing null fills the marker parameter that the
      // constructor signature requires, and required fields still throw `missingProperty` when
      // absent.
      return localConstructor.newInstance(
          zone ?: throw Util.missingProperty("zone", "zone", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          hostname ?: throw Util.missingProperty("hostname", "hostname", reader),
          plan ?: throw Util.missingProperty("plan", "plan", reader),
          metadata,
          userData ?: throw Util.missingProperty("userData", "user_data", reader),
          storageDevices ?: throw Util.missingProperty("storageDevices", "storage_devices",
              reader),
          loginUser ?: throw Util.missingProperty("loginUser", "login_user", reader),
          mask0,
          null,
      )
    }
  }

  /**
   * Writes the keys in a fixed order, including "metadata" even when it holds the default. Nested
   * values are delegated to their adapters, and a null payload is rejected instead of being
   * written as JSON null.
   */
  public override fun toJson(writer: JsonWriter, value_: ServerCreatePayload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("zone")
    stringAdapter.toJson(writer, value_.zone)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("hostname")
    stringAdapter.toJson(writer, value_.hostname)
    writer.name("plan")
    stringAdapter.toJson(writer, value_.plan)
    writer.name("metadata")
    stringAdapter.toJson(writer, value_.metadata)
    writer.name("user_data")
    stringAdapter.toJson(writer, value_.userData)
    writer.name("storage_devices")
    storageDevicesCreateWrapperAdapter.toJson(writer, value_.storageDevices)
    writer.name("login_user")
    loginUserCreatePayloadAdapter.toJson(writer, value_.loginUser)
    writer.endObject()
  }
}
