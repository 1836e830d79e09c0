/*
 * Converts ServerDetail values to and from a flat JSON object of nineteen keys with Moshi, writing
 * them back in the same key order. fromJson reads the object once and keeps each known value in a
 * local. A bit mask records which defaulted parameters were seen. After the object closes,
 * fromJson uses the plain constructor if every key appeared, and otherwise a defaults constructor
 * found by reflection and cached in constructorRef. The per-type adapters are fetched once from
 * Moshi and shared by both directions.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ServerDetailJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerDetail>() {
  /**
   * Key order fixes the indices that selectName returns, so the when branches in fromJson must
   * stay aligned with it: uuid is 0 and storage_devices is 18.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uuid",
      "title", "hostname", "zone", "plan", "state", "vnc", "vnc_host", "vnc_port", "vnc_password",
      "remote_access_enabled", "remote_access_type", "remote_access_host", "remote_access_port",
      "remote_access_password", "core_number", "memory_amount", "ip_addresses",
      "storage_devices")

  /**
   * Only uuid goes through this adapter, and fromJson rejects a JSON null for it instead of
   * storing it.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uuid")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  /**
   * The boxed Integer type lets core_number and memory_amount decode to null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "coreNumber")

  private val nullableServerIpAddressesWrapperAdapter:
      JsonAdapter<ServerIpAddressesWrapper?> = moshi.adapter(ServerIpAddressesWrapper::class.java,
      emptySet(), "ipAddresses")

  private val nullableServerStorageDevicesWrapperAdapter:
      JsonAdapter<ServerStorageDevicesWrapper?> = moshi.adapter(ServerStorageDevicesWrapper::class.java,
      emptySet(), "storageDevices")

  @Volatile
  private var constructorRef: Constructor<ServerDetail>? = null

  /**
   * Capacity 34 is the exact length of GeneratedJsonAdapter(ServerDetail): 21 characters of
   * prefix, 12 of name and 1 closing parenthesis.
   */
  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ServerDetail").append(')')
    }

  override fun fromJson(reader: JsonReader): ServerDetail {
    var uuid: String? = null
    var title: String? = null
    var hostname: String? = null
    var zone: String? = null
    var plan: String? = null
    var state: String? = null
    var vnc: String? = null
    var vncHost: String? = null
    var vncPort: String? = null
    var vncPassword: String? = null
    var remoteAccessEnabled: String? = null
    var remoteAccessType: String? = null
    var remoteAccessHost: String? = null
    var remoteAccessPort: String? = null
    var remoteAccessPassword: String? = null
    var coreNumber: Int? = null
    var memoryAmount: Int? = null
    var ipAddresses: ServerIpAddressesWrapper? = null
    var storageDevices: ServerStorageDevicesWrapper? = null
    // Starts with all 32 bits set, and each of bits 1 to 18 (title through storageDevices) is
    // cleared when its key is read. Bit 0 belongs to uuid, which has no default, so it is never
    // cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // An explicit JSON null for an optional key still clears its bit, so the constructor
      // receives null rather than the property default.
      when (reader.selectName(options)) {
        // A JSON null for uuid fails immediately, while a missing uuid is reported only after the
        // object is closed.
        0 -> uuid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uuid", "uuid",
            reader)
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          // 0xfffffffd clears bit 1, the title bit, and each following branch clears the next bit
          // up, ending with bit 18 for storage_devices.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          hostname = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          zone = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          plan = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          state = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          vnc = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          vncHost = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          vncPort = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          vncPassword = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          remoteAccessEnabled = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          remoteAccessType = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          remoteAccessHost = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          remoteAccessPort = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          remoteAccessPassword = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          coreNumber = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          memoryAmount = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          ipAddresses = nullableServerIpAddressesWrapperAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          storageDevices = nullableServerStorageDevicesWrapperAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed together with their whole value, so the loop stays
          // positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfff80001 is the mask with exactly bits 1 to 18 cleared, meaning every optional key
    // appeared. For example, a body with only uuid and title leaves 0xfffffffd, which fails this
    // test and takes the reflective path.
    if (mask0 == 0xfff80001.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ServerDetail(
        uuid = uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
        title = title,
        hostname = hostname,
        zone = zone,
        plan = plan,
        state = state,
        vnc = vnc,
        vncHost = vncHost,
        vncPort = vncPort,
        vncPassword = vncPassword,
        remoteAccessEnabled = remoteAccessEnabled,
        remoteAccessType = remoteAccessType,
        remoteAccessHost = remoteAccessHost,
        remoteAccessPort = remoteAccessPort,
        remoteAccessPassword = remoteAccessPassword,
        coreNumber = coreNumber,
        memoryAmount = memoryAmount,
        ipAddresses = ipAddresses,
        storageDevices = storageDevices
      )
    }
    // Some defaults are missing, use the synthetic defaults constructor
    val localConstructor: Constructor<ServerDetail> = this.constructorRef ?:
        ServerDetail::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
        ServerIpAddressesWrapper::class.java, ServerStorageDevicesWrapper::class.java,
        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // The lookup lists the constructor's parameter types in declaration order, followed by the
        // Int mask and the marker type.
        this.constructorRef = it
        }
    // The mask follows the nineteen values, so each parameter whose bit is still set gets its
    // property default, such as hostname through storageDevices in the uuid-and-title example. The
    // trailing null fills the marker parameter.
    return localConstructor.newInstance(
        uuid ?: throw Util.missingProperty("uuid", "uuid", reader),
        title,
        hostname,
        zone,
        plan,
        state,
        vnc,
        vncHost,
        vncPort,
        vncPassword,
        remoteAccessEnabled,
        remoteAccessType,
        remoteAccessHost,
        remoteAccessPort,
        remoteAccessPassword,
        coreNumber,
        memoryAmount,
        ipAddresses,
        storageDevices,
        mask0,
        null
    )
  }

  /**
   * Passes a name and value for each of the nineteen properties in options order, and the writer's
   * own null setting decides whether null values appear. A null ServerDetail is refused, so
   * nullable callers need the nullSafe wrapper.
   */
  override fun toJson(writer: JsonWriter, value_: ServerDetail?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uuid")
    stringAdapter.toJson(writer, value_.uuid)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("hostname")
    nullableStringAdapter.toJson(writer, value_.hostname)
    writer.name("zone")
    nullableStringAdapter.toJson(writer, value_.zone)
    writer.name("plan")
    nullableStringAdapter.toJson(writer, value_.plan)
    writer.name("state")
    nullableStringAdapter.toJson(writer, value_.state)
    writer.name("vnc")
    nullableStringAdapter.toJson(writer, value_.vnc)
    writer.name("vnc_host")
    nullableStringAdapter.toJson(writer, value_.vncHost)
    writer.name("vnc_port")
    nullableStringAdapter.toJson(writer, value_.vncPort)
    writer.name("vnc_password")
    nullableStringAdapter.toJson(writer, value_.vncPassword)
    writer.name("remote_access_enabled")
    nullableStringAdapter.toJson(writer, value_.remoteAccessEnabled)
    writer.name("remote_access_type")
    nullableStringAdapter.toJson(writer, value_.remoteAccessType)
    writer.name("remote_access_host")
    nullableStringAdapter.toJson(writer, value_.remoteAccessHost)
    writer.name("remote_access_port")
    nullableStringAdapter.toJson(writer, value_.remoteAccessPort)
    writer.name("remote_access_password")
    nullableStringAdapter.toJson(writer, value_.remoteAccessPassword)
    writer.name("core_number")
    nullableIntAdapter.toJson(writer, value_.coreNumber)
    writer.name("memory_amount")
    nullableIntAdapter.toJson(writer, value_.memoryAmount)
    writer.name("ip_addresses")
    nullableServerIpAddressesWrapperAdapter.toJson(writer, value_.ipAddresses)
    writer.name("storage_devices")
    nullableServerStorageDevicesWrapperAdapter.toJson(writer, value_.storageDevices)
    writer.endObject()
  }
}
