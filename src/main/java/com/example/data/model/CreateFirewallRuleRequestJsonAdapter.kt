/*
 * Reads and writes CreateFirewallRuleRequest as a JSON object with one required key,
 * "firewall_rule". A CreateFirewallRulePayload adapter, taken from the supplied Moshi at
 * construction, handles that key's value. The options table makes selectName return 0 for that key
 * and -1 for any other name, and those other names are skipped along with their values.
 */
package com.example.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CreateFirewallRuleRequestJsonAdapter(moshi: Moshi) : JsonAdapter<CreateFirewallRuleRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("firewall_rule")

  private val createFirewallRulePayloadAdapter: JsonAdapter<CreateFirewallRulePayload> =
      moshi.adapter(CreateFirewallRulePayload::class.java, emptySet(), "firewallRule")

  override fun toString(): String = "GeneratedJsonAdapter(${"CreateFirewallRuleRequest"})"

  override fun fromJson(reader: JsonReader): CreateFirewallRuleRequest {
    var firewallRule: CreateFirewallRulePayload? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Repeated keys overwrite each other, so the last one wins; a JSON null throws
        // unexpectedNull rather than leaving the field unset.
        0 -> firewallRule = createFirewallRulePayloadAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firewallRule", "firewall_rule", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CreateFirewallRuleRequest(
        firewallRule = firewallRule ?: throw Util.missingProperty("firewallRule", "firewall_rule", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateFirewallRuleRequest?) {
    if (value_ == null) {
      // Null requests are rejected here; wrapping the adapter with nullSafe() makes null write as
      // JSON null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("firewall_rule")
    createFirewallRulePayloadAdapter.toJson(writer, value_.firewallRule)
    writer.endObject()
  }
}
