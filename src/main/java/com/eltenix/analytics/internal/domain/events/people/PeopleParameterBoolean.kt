/*
 * Holds a boolean property value, such as the reserved cheater flag.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterBoolean(var value: Boolean) : PeopleParameter()
