package com.eltenix.analytics.external.analytics

interface DTDIdentifiersListener {
    /**
     * The user's backend id, as the identifiers callback hands it on (never null or zero).
     */
    fun didReceiveEltenixId(id: Any)
}
