/*
 * Reads and writes FirewallRulesWrapper as a JSON object with one key, firewall_rules, delegating
 * the nested object to the adapter Moshi supplies for FirewallRulesList. Because the property has
 * no default, this adapter keeps no mask or reflective constructor, and fromJson fails when the
 * key is missing or its value is null.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FirewallRulesWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<FirewallRulesWrapper>() {

    private val options: JsonReader.Options = JsonReader.Options.of("firewall_rules")

    private val firewallRulesListAdapter: JsonAdapter<FirewallRulesList> =
        moshi.adapter(FirewallRulesList::class.java, emptySet(), "firewallRules")

    override fun toString(): String = "GeneratedJsonAdapter(FirewallRulesWrapper)"

    override fun fromJson(reader: JsonReader): FirewallRulesWrapper? {
        var firewallRules: FirewallRulesList? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null value throws here, inside the loop, while a missing key is detected
                    // only after the loop ends.
                    firewallRules = firewallRulesListAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("firewallRules", "firewall_rules", reader)
                }
            }
        }
        reader.endObject()

        // firewallRules can be null at this point only when the key never appeared, because a null
        // value has already thrown.
        return FirewallRulesWrapper(
            firewallRules = firewallRules ?: throw Util.missingProperty("firewallRules", "firewall_rules", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FirewallRulesWrapper?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("firewall_rules")
        firewallRulesListAdapter.toJson(writer, value_.firewallRules)
        writer.endObject()
    }
}
