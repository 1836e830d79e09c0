/*
 * Reads and writes ServerStorageDevicesWrapper as a JSON object whose one key, "storage_device",
 * holds a list. Each list element is handled by a list adapter that Moshi resolves when this
 * adapter is built. fromJson walks the names once and keeps the last list it sees. toJson always
 * writes that single key. A list that is present but null is rejected rather than defaulted.
 */
package com.example.data.model

class ServerStorageDevicesWrapperJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<ServerStorageDevicesWrapper>() {
    /**
     * selectName returns 0 for "storage_device" and -1 for any name outside this set.
     */
    private val options = com.squareup.moshi.JsonReader.Options.of("storage_device")

    private val listOfServerStorageDeviceItemAdapter = moshi.adapter<List<ServerStorageDeviceItem>>(com.squareup.moshi.Types.newParameterizedType(List::class.java, ServerStorageDeviceItem::class.java), emptySet(), "storageDevice")

    /**
     * The capacity 49 is the exact length: 21 for "GeneratedJsonAdapter(", 27 for the class name
     * and 1 for ")".
     */
    override fun toString() = buildString(49) {
        append("GeneratedJsonAdapter(").append("ServerStorageDevicesWrapper").append(')')
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): ServerStorageDevicesWrapper {
        var storageDevice: List<ServerStorageDeviceItem>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Example: {"storage_device": null} throws here, while {} reaches the default
                // constructor below.
                0 -> storageDevice = listOfServerStorageDeviceItemAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("storageDevice", "storage_device", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "storage_device" falls back to the class's default value.
        return if (storageDevice == null) ServerStorageDevicesWrapper() else ServerStorageDevicesWrapper(
            storageDevice = storageDevice
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ServerStorageDevicesWrapper?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("storage_device")
        listOfServerStorageDeviceItemAdapter.toJson(writer, value.storageDevice)
        writer.endObject()
    }
}
