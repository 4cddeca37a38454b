/*
 * Runs the people and purchases proxies against a BackendStandIn server, all logics built on one
 * ServicesFactory. AnalyticsLogic is started inside runAndDrain in init, so start-up is finished
 * before any test call. Proxy calls are queued. A test drains with runAndDrain, then checks the
 * answers that read and isNeedRestoreHistory append to answers, and the server's events filtered
 * by code.
 */
package com.eltenix.analytics.internal.modues

import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterBoolean
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterDouble
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import com.eltenix.analytics.internal.modues.analytics.AnalyticsLogic
import com.eltenix.analytics.internal.modues.people.PeopleLogic
import com.eltenix.analytics.internal.modues.people.PeopleLogicProxy
import com.eltenix.analytics.internal.modues.purchases.PurchasesLogic
import com.eltenix.analytics.internal.modues.purchases.PurchasesProxy
import com.eltenix.analytics.internal.services.runAndDrain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/** The user card and the purchases through their proxies, joined and started as Core does. */
@RunWith(RobolectricTestRunner::class)
class PeoplePurchasesTest {
    private val standIn = BackendStandIn(0)
    private val people = PeopleLogicProxy()
    private val purchases = PurchasesProxy()
    private val analytics: AnalyticsLogic
    private val answers = mutableListOf<Any?>()

    init {
        // Set before ServicesFactory is built, so every request from this instance goes to the
        // server.
        API.TEST_CUSTOM_URL = standIn.url
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
        val factory = ServicesFactory(context, "key")
        people.initialize(PeopleLogic(factory))
        purchases.initialize(PurchasesLogic(factory))
        analytics = AnalyticsLogic(factory, context)
        // The three start-up calls run in this order on the queue and are drained before the test
        // body.
        runAndDrain {
            analytics.prepareCallBacks()
            analytics.applyAnalyticsConfiguration(DTDAnalyticsConfiguration())
            analytics.tryStartSDK()
        }
    }

    @After
    fun tearDown() {
        // Timers are stopped before the server, so nothing started in init keeps running after the
        // test.
        analytics.timerService.stopTimers()
        standIn.stop()
        API.TEST_CUSTOM_URL = ""
    }

    /** The events of [code] the stand-in received, in order. */
    private fun received(code: String) = standIn.reports.flatMap { report ->
        val events = report.json.getJSONArray("events")
        List(events.length()) { events.getJSONObject(it) }
    }.filter { it.getString("code") == code }

    /**
     * Each answer is appended to answers in the order the queued reads run.
     */
    private fun read(key: String) = people.getValue("m", key) { answers += it }

    @Test
    fun cardSetIncrementedReadUnsetClearedAndSent() {
        people.setValue("m", "name", PeopleParameterString("Ann"))
        people.setValue("m", "score", PeopleParameterLong(2))
        people.setValue("m", "level", PeopleParameterLong(1))
        // A Double increment on the Long 2 gives 3.5.
        people.increment("m", "score", PeopleParameterDouble(1.5))
        // A Long increment keeps the Long: 1 + 2 = 3.
        people.increment("m", "level", PeopleParameterLong(2))
        read("score")
        read("level")
        // The unset key is read back as null and is sent as "name":null.
        people.unset("m", listOf("name"))
        read("name")
        // The proxies queue their calls, so the send is queued behind them.
        runAndDrain { analytics.sendBufferedEvents() }
        assertEquals(listOf(3.5, 3L, null), answers)
        assertEquals("""{"name":null,"score":3.5,"level":3}""", received("pl").single().getJSONObject("values").toString())
        // Clearing the user sends a second pl event with cleared true, and the card reads empty
        // afterwards.
        people.clearUser("m")
        read("score")
        runAndDrain {}
        assertEquals(null, answers.last())
        assertEquals(true, received("pl")[1].getBoolean("cleared"))
    }

    @Test
    fun reservedKeyOfTheWrongTypeRefused() {
        // Tester given a String is refused, so tester reads null. CHEATER given a Boolean is kept
        // and found under the lower-case key.
        people.setValue("m", "Tester", PeopleParameterString("yes"))
        people.setValue("m", "CHEATER", PeopleParameterBoolean(true))
        read("tester")
        read("cheater")
        runAndDrain {}
        assertEquals(listOf(null, true), answers)
    }

    @Test
    fun paymentsSentOnceAndTheHistoryOnce() {
        // h1 appears twice, but the sbsr transactions must list it once.
        val history = listOf("""{"orderId":"h1"}""", """{"orderId":"h1"}""", """{"orderId":"h2"}""")
        // Each payment is sent twice; only the first of each order id reaches the server.
        repeat(2) {
            purchases.realCurrencyPayment("o1", 1.99, "gems", "USD")
            purchases.subscriptionPayment("o2", 4.99, "vip", "EUR")
        }
        // o1 is refused as a subscription after the real-currency payment used it. autoPayment
        // with o1 is still sent, as the ap assertion shows.
        purchases.subscriptionPayment("o1", 4.99, "vip", "EUR")
        purchases.autoPayment("o1", 0.99, "coins", "token", "USD", 0)
        // Queued before the history, so it answers true; the call after the history answers false.
        purchases.isNeedRestoreHistory { answers += it }
        repeat(2) { purchases.subscriptionHistory(history) }
        purchases.isNeedRestoreHistory { answers += it }
        runAndDrain {}
        assertEquals(listOf(true, false), answers)
        assertEquals(listOf("o1"), received("rp").map { it.getString("orderId") })
        assertEquals(listOf("o2"), received("sbs").map { it.getString("orderId") })
        assertEquals(listOf("token"), received("ap").map { it.getString("purchaseToken") })
        // Two subscriptionHistory calls give a single sbsr event.
        val transactions = received("sbsr").single().getJSONArray("transactions")
        assertEquals(listOf("h1", "h2"), List(transactions.length()) { transactions.getJSONObject(it).getString("orderId") })
    }
}
