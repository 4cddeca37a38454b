package com.eltenix.analytics.internal.domain.events.people

/**
 * A whole-number property, written to JSON as a number.
 */
data class PeopleParameterLong(var value: Long) : PeopleParameter()
