/*
 * Lists the reserved people property names and finds the entry whose value matches a key ignoring
 * case, or null when none does.
 */
package com.eltenix.analytics.internal.modues.people

internal enum class PeopleReservedKeys(val value: String) {
    Cheater("cheater"),
    Tester("tester");

    companion object {

        fun contains(key: String): PeopleReservedKeys? {
            values().forEach {
                if (it.value.equals(key, ignoreCase = true)) {
                    return it
                }
            }

            return null
        }
    }
}
