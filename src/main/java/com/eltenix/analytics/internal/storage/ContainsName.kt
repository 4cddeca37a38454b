package com.eltenix.analytics.internal.storage

/**
 * The first parameter with this name, or null.
 */
fun containsName(params: List<EventParam>, name: String): EventParam? = params.find { it.name == name }
