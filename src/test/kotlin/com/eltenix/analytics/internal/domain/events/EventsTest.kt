/*
 * Checks the JSON that event classes write, parsed back with JSONObject. Null optional fields and
 * empty in-progress lists are left out rather than written as null. Fields assigned after
 * construction show up in json read afterwards, and nested parameter objects follow the same rule.
 */
package com.eltenix.analytics.internal.domain.events

import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionEvent
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionParameter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    @Test
    fun nullOptionalFieldsAndEmptyInProgressAreLeftOut() {
        // adType is null and the in-progress list is empty, so neither key may appear.
        val json = JSONObject(AdImpression(7L, "net", 0.5, "sdk", null, "1.0", emptyList()).json)
        assertEquals("adrv", json.getString("code"))
        assertEquals("1.0", json.getString("sdkVersion"))
        assertFalse(json.has("adType"))
        assertFalse(json.has("inProgress"))

        val levelUp = LevelUp(2, 7L, mutableMapOf("gold" to 5L), inProgressData = listOf("quest"))
        assertFalse(JSONObject(levelUp.json).has("spent"))
        // spent is set after construction, and json read again must now contain it.
        levelUp.spent = mapOf("gold" to 3L)
        val withTotals = JSONObject(levelUp.json)
        assertEquals(3L, withTotals.getJSONObject("spent").getLong("gold"))
        assertEquals("quest", withTotals.getJSONArray("inProgress").getString(0))
    }

    @Test
    fun referralCarriesEitherTheInstallReferrerOrTheUtmValues() {
        // With the install referrer given, none of the UTM keys are written.
        val install = JSONObject(Referral(7L, null, "encrypted").json)
        assertEquals("encrypted", install.getString("encryptedSource"))
        assertFalse(install.has("source") || install.has("campaign"))

        // Only the named UTM values are given, so medium and content must be absent.
        val utm = JSONObject(Referral(7L, "store", campaign = "spring", term = "game").json)
        assertEquals("store", utm.getString("source"))
        assertEquals("spring", utm.getString("campaign"))
        assertEquals("game", utm.getString("term"))
        assertFalse(utm.has("encryptedSource") || utm.has("medium") || utm.has("content"))
    }

    @Test
    fun progressionEventNestsItsParametersAndLeavesOutNullOnes() {
        // Null fields inside ProgressionParameter are left out of the nested object too. A null
        // spent is omitted, while the given earned map is written.
        val event = ProgressionEvent(7L, 3, "dungeon", ProgressionParameter(true, null, 2, null), null, mapOf("gold" to 9L))
        val json = JSONObject(event.json)
        val parameters = json.getJSONObject("parameters")
        assertEquals(true, parameters.getBoolean("successfulCompletion"))
        assertEquals(2, parameters.getInt("difficulty"))
        assertFalse(parameters.has("duration") || parameters.has("source"))
        assertFalse(json.has("spent"))
        assertEquals(9L, json.getJSONObject("earned").getLong("gold"))
    }
}
