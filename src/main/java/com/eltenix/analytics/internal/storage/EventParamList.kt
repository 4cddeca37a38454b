package com.eltenix.analytics.internal.storage

/**
 * The first parameter with this name, or null.
 */
fun List<EventParam>.containsName(name: String): EventParam? = containsName(this, name)
