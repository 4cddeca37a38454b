/*
 * Guards each people-profile operation before handing it to the IPeopleLogic stored by initialize.
 * Every public call runs inside QueueManager.runIncoming, and inside that block it first checks
 * that initialize has run, logging an error and dropping the call otherwise. Keys matching a
 * PeopleReservedKeys entry are rewritten to that entry's value, then passed through
 * PeopleValidatorRules and Validator.isExcluded before reaching the logic object. getValue is the
 * only path that reports early failures back, by calling its handler with null.
 */
package com.eltenix.analytics.internal.modues.people

import com.eltenix.analytics.internal.domain.events.people.PeopleParameter
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.PeopleValidatorRules
import com.eltenix.analytics.internal.validator.Validator

internal class PeopleLogicProxy : IPeopleLogicProxy {

    private var peopleLogic: IPeopleLogic? = null

    /**
     * Returns the validated key and parameter, or null when a reserved key gets a value of the
     * wrong type, validateSet rejects it, or the resulting key is excluded. A key such as "Tester"
     * is first mapped to "tester", so validation and the exclusion check both see the enum's
     * spelling.
     */
    private fun validateChanges(
        key: String,
        value: PeopleParameter,
        methodName: String
    ): PeopleValidatorRules.ValidPeopleParameter? {
        var actualKey = key

        PeopleReservedKeys.contains(key)?.let {
            actualKey = it.value
            if (!PeopleValidatorRules.validateReservedValueType(it, value)) {
                return null
            }
        }

        val validation = PeopleValidatorRules.validateSet(methodName, actualKey, value)

        if (Validator.isExcluded("pl", actualKey)) {
            return null
        }

        return validation
    }

    /**
     * Logs the caller's method name and returns false until initialize has stored a logic object;
     * every caller stops on false.
     */
    private fun validateInitialization(methodName: String): Boolean {
        peopleLogic ?: kotlin.run {
            Logger.error("In the $methodName method an error has occurred: The SDK is not initialized yet!")
            return false
        }
        return true
    }

    override fun initialize(peopleLogic: IPeopleLogic) {
        this.peopleLogic = peopleLogic
    }

    override fun setValue(methodName: String, key: String, value: PeopleParameter) {
        QueueManager.runIncoming {
            if (!validateInitialization(methodName)) return@runIncoming
            val validation = validateChanges(key, value, methodName) ?: return@runIncoming
            peopleLogic?.setValue(validation.key, validation.peopleParameter)
        }
    }

    /**
     * Unlike setValue, the key is not looked up in PeopleReservedKeys and no reserved type check
     * runs; only validateSet and the exclusion check apply.
     */
    override fun setReservedValue(methodName: String, key: String, value: PeopleParameter) {
        QueueManager.runIncoming {
            if (!validateInitialization(methodName)) return@runIncoming

            val validation = PeopleValidatorRules.validateSet(methodName, key, value) ?: return@runIncoming
            if (Validator.isExcluded("pl", validation.key)) {
                return@runIncoming
            }
            peopleLogic?.setValue(validation.key, validation.peopleParameter)
        }
    }

    override fun unset(methodName: String, properties: List<String>) {
        QueueManager.runIncoming {
            if (!validateInitialization(methodName)) return@runIncoming

            // Reserved names are replaced by their enum value and other keys pass through
            // unchanged, in input order.
            val keys = ArrayList<String>()
            properties.forEach { key ->
                PeopleReservedKeys.contains(key)?.let {
                    keys.add(it.value)
                } ?: kotlin.run {
                    keys.add(key)
                }
            }

            val validatedKeys = PeopleValidatorRules.validateUnset(methodName, keys)
            val resulted = ArrayList<String>()
            validatedKeys.forEach {
                if (!Validator.isExcluded("pl", it)) {
                    resulted.add(it)
                }
            }
            // Skips the delegate call when every key was rejected or excluded, so an empty list
            // never reaches the logic object.
            if (resulted.isEmpty()) return@runIncoming

            peopleLogic?.unset(resulted)
        }
    }

    override fun clearUser(methodName: String) {
        QueueManager.runIncoming {
            if (!validateInitialization(methodName)) return@runIncoming
            peopleLogic?.clearUser()
        }
    }

    override fun getValue(methodName: String, key: String, completionHandler: (Any?) -> Unit) {
        QueueManager.runIncoming {
            if (!validateInitialization(methodName)) {
                completionHandler(null)
                return@runIncoming
            }

            val validation = PeopleValidatorRules.validateKey(methodName, key) ?: kotlin.run {
                completionHandler(null)
                return@runIncoming
            }

            // Here the reserved-key mapping happens after validateKey, the reverse of the order
            // used in validateChanges.
            var actualKey = validation

            PeopleReservedKeys.contains(validation)?.let {
                actualKey = it.value
            }

            actualKey ?: return@runIncoming

            peopleLogic?.getValue(actualKey, completionHandler)
        }
    }

    /**
     * Uses the same reserved-key mapping and validation as setValue before delegating to
     * increment.
     */
    override fun increment(methodName: String, key: String, value: PeopleParameter) {
        QueueManager.runIncoming {
            if (!validateInitialization(methodName)) return@runIncoming

            val validation = validateChanges(key, value, methodName) ?: return@runIncoming
            peopleLogic?.increment(validation.key, validation.peopleParameter)
        }
    }
}
