package com.example.ui.screens

import com.example.data.model.FirewallRuleItem

// Fungsi pembantu internal bawaan items(): contentType per indeks
private class FirewallItemsIndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<FirewallRuleItem>
) : Function1<Int, Any?> {
    /**
     * The index must be within items, otherwise the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
