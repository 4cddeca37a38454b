package com.eltenix.analytics.internal.domain.events.people

/**
 * A fractional-number property, written to JSON as a number.
 */
data class PeopleParameterDouble(var value: Double) : PeopleParameter()
