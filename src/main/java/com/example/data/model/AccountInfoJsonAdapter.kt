/*
 * Reads and writes AccountInfo as JSON with Moshi. fromJson walks the object once, storing each
 * known key through a shared String or Double adapter, clearing that key's bit in a mask, and
 * skipping unknown keys. After the object ends, the mask decides between calling the constructor
 * directly and reflectively calling Kotlin's defaults constructor, which is looked up once and
 * then cached. toJson writes all seven keys in a fixed order.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AccountInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AccountInfo>() {
    /**
     * Order matters: selectName returns the index into this list, and the when branches in
     * fromJson match those indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "username",
        "credits",
        "currency",
        "email",
        "country",
        "language",
        "timezone")

    /**
     * One String adapter is shared by all six string fields; the name argument only labels the
     * property for Moshi.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "username")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "credits")

    /**
     * Volatile cache; two threads may both perform the lookup, and either stored constructor is
     * equivalent.
     */
    @Volatile
    private var constructorRef: Constructor<AccountInfo>? = null

    /**
     * The capacity 33 is the 21 characters of "GeneratedJsonAdapter(" plus 11 for "AccountInfo"
     * plus 1 for ")".
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("AccountInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): AccountInfo {
        var username: String? = null
        var credits: Double? = null
        var currency: String? = null
        var email: String? = null
        var country: String? = null
        var language: String? = null
        var timezone: String? = null
        // Starts with all bits set; bit i is cleared when key i is read, even if its JSON value is
        // an explicit null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    username = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 0).inv()
                }

                1 -> {
                    credits = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 1).inv()
                }

                2 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 2).inv()
                }

                3 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }

                4 -> {
                    country = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }

                5 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }

                6 -> {
                    timezone = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unconsumed, hence skipName above;
                    // skipValue then drops the value, including any nested object or array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All seven keys present clears the low seven bits of -1, giving 0xffffff80 and a direct
        // call. With only username and credits, the mask is 0xfffffffc, so it takes the reflective
        // path.
        if (mask0 == 0xffffff80.toInt()) {
            return AccountInfo(
                username = username,
                credits = credits,
                currency = currency,
                email = email,
                country = country,
                language = language,
                timezone = timezone
            )
        } else {
            // Bits still set in mask0 tell the defaults constructor which parameters take their
            // defaults (all null here); the trailing null fills the marker parameter.
            val localConstructor = this.constructorRef ?:
                AccountInfo::class.java.getDeclaredConstructor(String::class.java,
                    Double::class.javaObjectType,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                username,
                credits,
                currency,
                email,
                country,
                language,
                timezone,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: AccountInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written even when its value is null; whether a null-valued key appears in
        // the output depends on the writer's serializeNulls setting.
        writer.name("username")
        nullableStringAdapter.toJson(writer, value_.username)

        writer.name("credits")
        nullableDoubleAdapter.toJson(writer, value_.credits)

        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)

        writer.name("email")
        nullableStringAdapter.toJson(writer, value_.email)

        writer.name("country")
        nullableStringAdapter.toJson(writer, value_.country)

        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)

        writer.name("timezone")
        nullableStringAdapter.toJson(writer, value_.timezone)

        writer.endObject()
    }
}
