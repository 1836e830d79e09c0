/*
 * Converts JSON objects with the keys address, uuid, access, family, server and ptr_record to and
 * from IpAddressDetail, using one Moshi String adapter for each field. Reading walks the object
 * once, keeps each recognised value in a local, and clears one bit of mask0 for every optional key
 * it meets. The mask then chooses between the plain constructor and a cached reflective
 * constructor that fills in defaults for absent keys. Writing always emits all six keys in a fixed
 * order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IpAddressDetailJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IpAddressDetail>() {

    /**
     * Index order here must match the when branches in fromJson: selectName returns 0 for address
     * through 5 for ptr_record, and -1 for any other key, which is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options
        .of("address", "uuid", "access", "family", "server", "ptr_record")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "address")

    /**
     * Used for the five optional fields, so a JSON null reads as Kotlin null instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "uuid")

    @Volatile
    private var constructorRef: Constructor<IpAddressDetail>? = null

    /**
     * Capacity 37 is the exact length of GeneratedJsonAdapter(IpAddressDetail): 21 + 15 + 1
     * characters.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("IpAddressDetail").append(')')
    }

    override fun fromJson(reader: JsonReader): IpAddressDetail? {
        return run column@{
            var address: String? = null
            var uuid: String? = null
            var access: String? = null
            var family: String? = null
            var server: String? = null
            var ptrRecord: String? = null
            // Starts with all bits set; bits 1 to 5 stand for uuid, access, family, server and
            // ptr_record, and each is cleared when its key appears, even with a null value.
            var mask0 = -1

            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.selectName(options)) {
                    -1 -> { reader.skipName(); reader.skipValue() }
                    0 -> {
                        // A present but null address fails here with unexpectedNull, while an
                        // absent address fails later with missingProperty.
                        address = stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("address", "address", reader)
                    }
                    1 -> { uuid = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 2.inv() }
                    2 -> { access = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 4.inv() }
                    3 -> { family = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 8.inv() }
                    4 -> { server = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 16.inv() }
                    5 -> { ptrRecord = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 32.inv() }
                }
            }
            reader.endObject()

            // -63 is -1 with bits 1 to 5 (value 62) cleared, so every optional key was present and
            // no default is needed.
            if (mask0 == -63) {
                return@column IpAddressDetail(
                    address = address ?: throw Util.missingProperty("address", "address", reader),
                    uuid = uuid,
                    access = access,
                    family = family,
                    server = server,
                    ptrRecord = ptrRecord,
                )
            }

            val localConstructor = constructorRef ?: IpAddressDetail::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }

            return@column localConstructor.newInstance(
                address ?: throw Util.missingProperty("address", "address", reader),
                uuid, access, family, server, ptrRecord, mask0, null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: IpAddressDetail?) {
        val v = value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Keys are written in the same order as options, with ptrRecord under its snake_case name.
        writer.beginObject()
        writer.name("address")
        stringAdapter.toJson(writer, v.address)
        writer.name("uuid")
        nullableStringAdapter.toJson(writer, v.uuid)
        writer.name("access")
        nullableStringAdapter.toJson(writer, v.access)
        writer.name("family")
        nullableStringAdapter.toJson(writer, v.family)
        writer.name("server")
        nullableStringAdapter.toJson(writer, v.server)
        writer.name("ptr_record")
        nullableStringAdapter.toJson(writer, v.ptrRecord)
        writer.endObject()
    }
}
