/*
 * Reads and writes FirewallRulesList as a JSON object with one key, firewall_rule, whose array is
 * converted element by element by the adapter Moshi supplies for List<FirewallRuleItem>. fromJson
 * records whether the key appeared in mask0. When it did, fromJson calls the constructor directly.
 * When it did not, fromJson uses Kotlin's default-arguments constructor, cached in constructorRef,
 * so the list falls back to its declared default.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FirewallRulesListJsonAdapter(moshi: Moshi) : JsonAdapter<FirewallRulesList>() {

    private val options: JsonReader.Options = JsonReader.Options.of("firewall_rule")

    private val listOfFirewallRuleItemAdapter: JsonAdapter<List<FirewallRuleItem>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, FirewallRuleItem::class.java),
            emptySet(), "firewallRule"
        )

    override fun toString(): String = "GeneratedJsonAdapter(FirewallRulesList)"

    @Volatile
    private var constructorRef: Constructor<FirewallRulesList>? = null

    override fun fromJson(reader: JsonReader): FirewallRulesList? {
        var firewallRule: List<FirewallRuleItem>? = null
        // A cleared bit marks a property present in the JSON; otherwise the default is used.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for the array is rejected with an error naming both
                    // the property and the JSON key, rather than falling back to the empty
                    // default.
                    firewallRule = listOfFirewallRuleItemAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("firewallRule", "firewall_rule", reader)
                    mask0 = mask0 and 1.inv()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFFE is -1 with bit 0 cleared, meaning the key was seen, so firewallRule is
        // non-null here and the !! cannot fail.
        return if (mask0 == 0xFFFFFFFE.toInt()) {
            FirewallRulesList(firewallRule!!)
        } else {
            val localConstructor = constructorRef ?: run {
                FirewallRulesList::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            }
            // mask0 is still -1 on this path, so bit 0 is set and the constructor substitutes the
            // default list.
            localConstructor.newInstance(firewallRule, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: FirewallRulesList?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("firewall_rule")
        listOfFirewallRuleItemAdapter.toJson(writer, value_.firewallRule)
        writer.endObject()
    }
}
