/*
 * Checks the argument rules of ValidatorRules and PeopleValidatorRules and the exclusion check of
 * Validator, which read limits from the configuration passed to Validator.updateConfig. A rejected
 * call returns null, or for unset drops just the bad keys, and logs the event type and reason. An
 * accepted call returns the checked value.
 */
package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterBoolean
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import com.eltenix.analytics.internal.modues.people.PeopleReservedKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ValidatorRulesTest {
    /**
     * Validator keeps its configuration between tests, so a default BackendConfig is put back to
     * keep one test's limits out of the next.
     */
    @After
    fun tearDown() = Validator.updateConfig(BackendConfig())

    @Test
    fun rejectsEmptyNamesOutOfRangeValuesTooManyParamsAndWrongReservedTypes() {
        // A limit of two parameters makes the three-parameter event below fail, while the next
        // test passes two.
        Validator.updateConfig(BackendConfig(eventParamsCount = 2))
        // A name of only a space counts as empty.
        assertNull(ValidatorRules.validateCustomEvent(" ", emptyMap()))
        assertTrue(ShadowLog.getLogs().any { "CustomEvent" in it.msg && "eventName is empty" in it.msg })
        assertNull(ValidatorRules.validateCustomEvent("e", mapOf("a" to 1, "b" to 2, "c" to 3)))
        // A negative amount is rejected, while 0 passes in the next test, so 0 is the lowest
        // amount allowed.
        assertNull(ValidatorRules.validateCurrencyAccrual("gold", -1, "quest"))
        assertNull(ValidatorRules.validatePayment("RealCurrencyPayment", "o1", -0.5, "p", "USD"))
        assertNull(ValidatorRules.validateAdImpression("net", 1.0, "", "unit"))
        // Level 0 is rejected; level 2 passes in the next test.
        assertNull(ValidatorRules.validateLevelUp(0, emptyMap()))
        assertNull(ValidatorRules.validateReplaceUserId("replaceUserId", "a", ""))
        // An id of only spaces is rejected, yet the empty string passes below, where it stands for
        // the default user.
        assertNull(ValidatorRules.validateUserId("SetUserId", "  "))
        assertFalse(PeopleValidatorRules.validateReservedValueType(PeopleReservedKeys.Cheater, PeopleParameterString("yes")))
        assertNull(PeopleValidatorRules.validateSet("setValue", "", PeopleParameterString("v")))
        // One empty key does not reject the whole list: it is dropped and "k" is kept.
        assertEquals(listOf("k"), PeopleValidatorRules.validateUnset("unset", arrayListOf("k", "")).toList())
    }

    @Test
    fun acceptsValidCallsAndTheDefaultUser() {
        Validator.updateConfig(BackendConfig(eventParamsCount = 2))
        assertEquals(ValidatorRules.CustomEvent("e", mapOf("a" to 1, "b" to 2)), ValidatorRules.validateCustomEvent("e", mapOf("a" to 1, "b" to 2)))
        assertEquals(ValidatorRules.CurrencyAccrual("gold", "quest"), ValidatorRules.validateCurrencyAccrual("gold", 0, "quest"))
        assertNotNull(ValidatorRules.validatePayment("RealCurrencyPayment", "o1", 0.99, "p", "USD"))
        assertEquals(mapOf("gold" to 5L), ValidatorRules.validateLevelUp(2, mapOf("gold" to 5L)))
        assertEquals("", ValidatorRules.validateUserId("SetUserId", ""))
        assertTrue(PeopleValidatorRules.validateReservedValueType(PeopleReservedKeys.Tester, PeopleParameterBoolean(true)))
        assertEquals("name", PeopleValidatorRules.validateKey("getValue", "name"))
    }

    @Test
    fun exclusionsOfTheConfigurationCoverWholeCodesOrListedValues() {
        // An empty list excludes every value of that code, a non-empty one only the values it
        // lists, and a code that is absent excludes nothing.
        Validator.updateConfig(BackendConfig(exclusions = mapOf("al" to emptyList(), "ce" to listOf("x"), "sp" to listOf("vk"))))
        assertTrue(Validator.isExcluded("al", null))
        assertTrue(Validator.isExcluded("ce", "x"))
        assertFalse(Validator.isExcluded("ce", "y"))
        assertFalse(Validator.isExcluded("sc", "vk"))
        // This passes only if validateSocialNetworkPost returns the network name, which is then
        // checked against the list for sp.
        assertTrue(Validator.isExcluded("sp", ValidatorRules.validateSocialNetworkPost("vk", "level won")))
    }
}
