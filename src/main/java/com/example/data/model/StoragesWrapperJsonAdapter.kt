/*
 * Moshi adapter that reads and writes StoragesWrapper as a JSON object with one storages key.
 * Reading walks the object's names and matches each against a prebuilt options table. It skips
 * unknown members and hands the storages value to the adapter for StoragesList. A null or absent
 * storages value throws. Writing emits the same single key.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StoragesWrapperJsonAdapter(
    moshi: Moshi
) : JsonAdapter<StoragesWrapper>() {
    private val options: JsonReader.Options = JsonReader.Options.of("storages")

    private val storagesListAdapter: JsonAdapter<StoragesList> =
            moshi.adapter<StoragesList>(StoragesList::class.java, emptySet(), "storages")

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("StoragesWrapper").append(')')
        }

    override fun fromJson(reader: JsonReader): StoragesWrapper {
        var _reader: JsonReader = reader
        var storages: StoragesList? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            // selectName gives the matched option index, 0 for storages, or -1 for any other name.
            when (_reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    _reader.skipName()
                    _reader.skipValue()
                }
                0 -> {
                    // A repeated storages key overwrites the earlier value, while an explicit JSON
                    // null throws at once.
                    storages = storagesListAdapter.fromJson(_reader) ?:
                            throw Util.unexpectedNull("storages", "storages", _reader)
                }
            }
        }
        _reader.endObject()
        // A missing storages key fails only here, after the whole object has been consumed.
        return StoragesWrapper(
            storages = storages ?: throw Util.missingProperty("storages", "storages", _reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: StoragesWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("storages")
        storagesListAdapter.toJson(writer, value_.storages)
        writer.endObject()
    }
}
