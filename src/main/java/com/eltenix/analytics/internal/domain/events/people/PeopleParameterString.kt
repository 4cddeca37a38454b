package com.eltenix.analytics.internal.domain.events.people

/**
 * A text property, written to JSON as a string.
 */
data class PeopleParameterString(var value: String) : PeopleParameter()
