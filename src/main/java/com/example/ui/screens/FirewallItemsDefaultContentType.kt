package com.example.ui.screens

// Fungsi pembantu internal bawaan items(): contentType default
private object FirewallItemsDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
