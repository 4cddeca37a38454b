/*
 * Uses one ServicesFactory to check several services. Currency accruals and level resources are
 * summed per currency for a chosen user. People-card changes produce pl events. Purchase order ids
 * carry separate payment and auto-purchase marks. A configuration sets and clears the subscription
 * restore mark. Timers tick on configured intervals and stop. The services share the factory's
 * storage and its user service, so activating another user changes what the resource services see.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResourceType
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterDouble
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap

@RunWith(RobolectricTestRunner::class)
class ResourceServicesTest {
    private val factory = RuntimeEnvironment.getApplication().let { context ->
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
        // Installer info is set before the factory reads application data from the package
        // manager.
        ServicesFactory(context, "resourcesKey")
    }

    @Test
    fun resourcesAreSummedPerCurrencySourceAndKindForTheActiveUserAndClearedAfter() {
        val accruals = factory.currencyAccrualService
        val levels = factory.levelResourceService
        // The first argument picks the kind: the rows with 0 are summed as earned and the row with
        // 1 as bought, as the assertions below show.
        accruals.addCurrencyAccrual(CurrencyAccrualResource(0, "gold", 5, "quest", timestamp = 100))
        accruals.addCurrencyAccrual(CurrencyAccrualResource(0, "gems", 1, "quest", timestamp = 300))
        accruals.addCurrencyAccrual(CurrencyAccrualResource(0, "gold", 7, "shop", timestamp = 200))
        accruals.addCurrencyAccrual(CurrencyAccrualResource(1, "gold", 3, "shop", timestamp = 50))
        // Level resources are summed per type and currency: spent 4 + 6 = 10, earned 2, bought 9.
        listOf(LevelResourceType.Spent to 4L, LevelResourceType.Spent to 6L, LevelResourceType.Earned to 2L, LevelResourceType.Bought to 9L)
            .forEach { (type, amount) -> levels.addLevelResource(LevelResource(type, "gold", amount)) }
        val user = factory.userService.activeUser

        assertTrue(accruals.isContainsCurrencyAccrual)
        val gold = "gold" to mapOf("quest" to 5L, "shop" to 7L)
        // Earned gold keeps its two sources apart: quest 5 and shop 7. Gems add quest 1. The
        // bought shop 3 is not included.
        assertEquals(mapOf(gold, "gems" to mapOf("quest" to 1L)), accruals.getEarnedResources(10, null))
        // With 1 as the first argument, only the gold map comes back, still with both its sources.
        assertEquals(mapOf(gold), accruals.getEarnedResources(1, user))
        assertEquals(mapOf("gold" to mapOf("shop" to 3L)), accruals.getBoughtResources(10, user))
        // The newest timestamp among the user's accruals, 300 from the gems row.
        assertEquals(300L, accruals.getLastCreatedTime(user))
        assertEquals(mapOf("gold" to 10L), levels.getSpendResources(10))
        assertEquals(mapOf("gold" to 2L), levels.getEarnedResources(10))
        assertEquals(mapOf("gold" to 9L), levels.getBoughtResources(10))

        // After a switch, the resource services look at the new user's rows. Passing the earlier
        // user explicitly still finds its bought gold.
        factory.userService.activateUser("other")
        assertFalse(accruals.isContainsCurrencyAccrual)
        assertEquals(emptyMap<String, Long>(), levels.getSpendResources(10))
        assertEquals(mapOf("gold" to mapOf("shop" to 3L)), accruals.getBoughtResources(10, user))

        factory.userService.activateUser("")
        // Both removals act on the active user, the default one again, so its accruals, last
        // created time and level sums are gone.
        accruals.removeResourcesForActiveUser()
        levels.removeResourcesForActiveUser()
        assertFalse(accruals.isContainsCurrencyAccrual)
        assertNull(accruals.getLastCreatedTime(user))
        assertEquals(emptyMap<String, Long>(), levels.getSpendResources(10))
    }

    @Test
    fun aCardChangeGivesOnePeopleEventWithTheChangedKeysAndIncrementAdds() {
        val people = factory.peopleService
        people.setValue("name", PeopleParameterString("Ann"))
        people.setValue("score", PeopleParameterLong(1))
        // First event: the card holds name Ann and score 1, and both are sent.
        people.generatePeopleEvent(false)
        // Score 1 incremented by 2 gives 3. The next event sends only the changed key, and the
        // following call, with nothing changed, sends nothing.
        people.increment("score", PeopleParameterLong(2))
        people.generatePeopleEvent(false)
        people.generatePeopleEvent(false)
        // Forced with nothing changed, as at the start, the whole card goes.
        people.generatePeopleEvent(true)
        // Adding a Double to the stored Long gives a Double: 3 + 0.5 = 3.5.
        people.increment("score", PeopleParameterDouble(0.5))
        assertEquals(PeopleParameterDouble(3.5), people.getValue("score"))

        // The pl events are read back from the active user's buffered events, in the order they
        // were generated.
        val events = factory.eventsService.getEvents(factory.userService.activeUser).filter { it.code == "pl" }
        val values = events.map { JSONObject(it.eventJson!!).getJSONObject("values").toString() }
        assertEquals(listOf("""{"name":"Ann","score":1}""", """{"score":3}""", """{"name":"Ann","score":3}"""), values)
    }

    @Test
    fun anOrderIdIsMarkedOnceAsAPaymentAndSeparatelyAsAnAutoPurchase() {
        val purchases = factory.purchasesService
        purchases.markCurrencyPayment("order")
        assertTrue(purchases.isCurrencyPaymentMarked("order"))
        // Marks are per order id and per kind: marking a payment leaves other ids and the
        // auto-purchase mark unset.
        assertFalse(purchases.isCurrencyPaymentMarked("order2"))
        assertFalse(purchases.isAutoPaymentMarked("order"))
        purchases.markAutoPayment("order")
        assertTrue(purchases.isAutoPaymentMarked("order"))
    }

    @Test
    fun theRestoreMarkIsSetAndResetByAConfiguration() {
        val subscriptions = factory.subscriptionService
        // A fresh project asks for a history restore until it is marked as sent.
        assertTrue(subscriptions.isNeedRestoreHistory())
        subscriptions.markAsSendRestoredHistory()
        assertFalse(subscriptions.isNeedRestoreHistory())

        val config = BackendConfig(restoreHistoryVersion = 2)
        // A configuration with restore version 2 asks for a reset before it is applied.
        assertTrue(subscriptions.isHistoryNeedReset(config))
        factory.projectService.applyConfig(config)
        subscriptions.resetHistoryMark()
        // Once it is applied and the mark is reset, a restore is needed again and the same
        // configuration no longer asks for a reset.
        assertTrue(subscriptions.isNeedRestoreHistory())
        assertFalse(subscriptions.isHistoryNeedReset(config))
    }

    @Test
    fun timersTickOnTheConfiguredIntervalAndStop() {
        val timers = factory.timerService
        // Ticks arrive on timer threads, so the counts live in a concurrent map and merge adds one
        // per tick.
        val ticks = ConcurrentHashMap<String, Int>()
        timers.setOnAliveTimerTick { ticks.merge("alive", 1, Int::plus) }
        timers.setOnCurrencyAccrualTimerTick { ticks.merge("accrual", 1, Int::plus) }
        timers.setOnRequestTimerTick { ticks.merge("request", 1, Int::plus) }
        timers.setOnActivityTimerTick { ticks.merge("activity", 1, Int::plus) }
        timers.startTimers()
        Thread.sleep(100)
        // With the configuration as it was, no timer ticked within 100 ms.
        assertTrue(ticks.isEmpty())

        factory.projectService.applyConfig(BackendConfig(aliveInterval = 10, currencyAccrualInterval = 10, requestInterval = 10, activityInterval = 10))
        // resetTimers picks up the 10 ms intervals just applied. The loop waits up to 5 seconds
        // for all four timers to tick at least once.
        timers.resetTimers()
        val deadline = System.currentTimeMillis() + 5_000
        while (ticks.size < 4 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(setOf("alive", "accrual", "request", "activity"), ticks.keys)

        timers.stopTimers()
        // The 50 ms pause lets ticks already under way finish. The counts must then stay unchanged
        // for another 100 ms.
        Thread.sleep(50)
        val stopped = ticks.toMap()
        Thread.sleep(100)
        assertEquals(stopped, ticks.toMap())
    }
}
