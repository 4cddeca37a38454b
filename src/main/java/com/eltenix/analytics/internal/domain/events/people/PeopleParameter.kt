/*
 * Closed set of typed values a person's property can hold.
 */
package com.eltenix.analytics.internal.domain.events.people

sealed class PeopleParameter
