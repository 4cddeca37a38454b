package com.eltenix.analytics.internal.domain.events.progressionEvent

/**
 * A started progression, kept until it is finished; timestamp is its start time.
 */
internal data class Location(val name: String, val source: String?, val difficulty: Int?) {
    val timestamp: Long = System.currentTimeMillis()
}
