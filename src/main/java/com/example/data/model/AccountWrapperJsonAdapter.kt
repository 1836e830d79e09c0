/*
 * Reads and writes AccountWrapper as JSON, delegating the nested object to the AccountInfo adapter
 * obtained from Moshi. account has no default, so fromJson fails both on an explicit null and on a
 * missing key, each with its own error; unknown keys are skipped.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AccountWrapperJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AccountWrapper>() {
    private val options: JsonReader.Options = JsonReader.Options.of("account")

    private val accountInfoAdapter: JsonAdapter<AccountInfo> =
        moshi.adapter(AccountInfo::class.java, emptySet(), "account")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("AccountWrapper").append(')')
    }

    override fun fromJson(reader: JsonReader): AccountWrapper {
        var account: AccountInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null fails immediately with unexpectedNull; a duplicated key keeps
                // the last value read.
                0 -> account = accountInfoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("account", "account", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are consumed name and value, so extra fields in the payload do
                    // not break parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the key never appeared, account is still null here and missingProperty is thrown
        // after the whole object has been read.
        return AccountWrapper(
            account =
                    account ?: throw Util.missingProperty("account", "account", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: AccountWrapper?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("account")
        accountInfoAdapter.toJson(writer, value_.account)

        writer.endObject()
    }
}
