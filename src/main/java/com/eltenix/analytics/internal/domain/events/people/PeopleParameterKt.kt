/*
 * Reads and converts PeopleParameter values; getValue returns the raw value, or null for an empty
 * parameter.
 */
@file:JvmName("PeopleParameterKt")

package com.eltenix.analytics.internal.domain.events.people

fun PeopleParameter.getValue() = when (this) {
    is PeopleParameterString -> this.value
    is PeopleParameterBoolean -> this.value
    is PeopleParameterLong -> this.value
    is PeopleParameterDouble -> this.value
    is PeopleParameterEmpty -> null
}

/**
 * Strings, booleans and empty values become 0.0; each call returns a new instance.
 */
fun PeopleParameter.toDouble() = when (this) {
    is PeopleParameterDouble -> PeopleParameterDouble(value = this.value)
    is PeopleParameterLong -> PeopleParameterDouble(value = this.value.toDouble())
    else -> PeopleParameterDouble(value = 0.0)
}

/**
 * Doubles are truncated toward zero, e.g. 2.9 → 2 and -2.9 → -2; non-numeric types become 0.
 */
fun PeopleParameter.toLong() = when (this) {
    is PeopleParameterDouble -> PeopleParameterLong(value = this.value.toLong())
    is PeopleParameterLong -> PeopleParameterLong(value = this.value)
    else -> PeopleParameterLong(value = 0)
}
