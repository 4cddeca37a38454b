/*
 * Marks a property stored as JSON null; getValue ignores value.
 */
package com.eltenix.analytics.internal.domain.events.people

data class PeopleParameterEmpty(var value: Any? = null) : PeopleParameter()
