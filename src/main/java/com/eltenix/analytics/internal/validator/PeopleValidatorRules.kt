package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterBoolean
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.people.PeopleReservedKeys

/**
 * The rules of the user card's calls: each gives back what passes, or logs why it does not,
 * naming the method.
 */
internal object PeopleValidatorRules {
    data class ValidPeopleParameter(val key: String, val peopleParameter: PeopleParameter)

    /**
     * The reserved keys are flags: the card stores them as booleans.
     */
    fun validateReservedValueType(key: PeopleReservedKeys, peopleParameter: PeopleParameter): Boolean {
        val valid = when (key) {
            PeopleReservedKeys.Cheater, PeopleReservedKeys.Tester -> peopleParameter is PeopleParameterBoolean
        }
        if (!valid) Logger.error("The reserved key [${key.value}] takes a boolean value, not $peopleParameter")
        return valid
    }

    fun validateSet(methodName: String, key: String, peopleParameter: PeopleParameter): ValidPeopleParameter? =
        validateKey(methodName, key)?.let { ValidPeopleParameter(it, peopleParameter) }

    /**
     * Blank keys are left out; the others pass.
     */
    fun validateUnset(methodName: String, keys: ArrayList<String>): Iterable<String> = keys.filter { validateKey(methodName, it) != null }

    fun validateKey(methodName: String, key: String): String? {
        if (key.isNotBlank()) return key
        Logger.error("In the $methodName method: the key is empty")
        return null
    }
}
