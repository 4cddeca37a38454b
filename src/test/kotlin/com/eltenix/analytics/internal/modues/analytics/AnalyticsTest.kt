package com.eltenix.analytics.internal.modues.analytics

import android.app.Activity
import com.eltenix.analytics.external.DTDTrackingStatus
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.lifecycle.LifecycleRepository
import com.eltenix.analytics.internal.services.runAndDrain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = BackendStandIn(0)
    private val proxy = AnalyticsProxy()
    /**
     * Built anew in start() for each test; updateUser and the timeout arithmetic reach the
     * services through it.
     */
    private lateinit var factory: ServicesFactory
    private var skip = 0

    /** Started as the start joins it; [skip] counts the start's reports. */
    @Before
    fun start() {
        API.TEST_CUSTOM_URL = server.url
        // Gives the package an installer record (none) before the factory reads application data
        // from the package manager.
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
        factory = ServicesFactory(context, "key")
        val logic = AnalyticsLogic(factory, context)
        proxy.initialize(logic, LifecycleRepository(context))
        // Running the start inside runAndDrain makes its reports arrive before skip is read below,
        // so they never leak into a test's codes().
        runAndDrain {
            logic.prepareCallBacks()
            logic.applyAnalyticsConfiguration(DTDAnalyticsConfiguration(DTDTrackingStatus.Enable, 1))
            logic.tryStartSDK()
        }
        skip = server.reports.size
    }

    @After
    fun stop() {
        server.stop()
        API.TEST_CUSTOM_URL = ""
    }

    /** The events received since the start (or all of them), each with its report's UserId. */
    private fun received(from: Int = skip) = server.reports.drop(from).flatMap { report ->
        val events = report.json.getJSONArray("events")
        // put adds the report's UserId to each event in place and returns the same object; an
        // absent UserId (the default user) becomes "".
        List(events.length()) { events.getJSONObject(it).put("to", report.identifiers["UserId"] ?: "") }
    }

    private fun codes(from: Int = skip) = received(from).map { it.getString("code") }

    /**
     * single throws when the code is missing or appears twice since the start, so each use also
     * asserts the event was sent exactly once.
     */
    private fun event(code: String) = received().single { it.getString("code") == code }

    /**
     * Runs on the incoming queue like SDK calls: the change is applied to the active user, and the
     * same object is written back through updateActiveUser.
     */
    private fun updateUser(change: User.() -> Unit) = runAndDrain {
        factory.userService.run { updateActiveUser(activeUser.apply(change)) }
    }

    @Test
    fun startSendsDeviceInfoAndSessionStart() {
        // Reads from report 0, so it sees the start's own events: device info first, then session
        // start, and nothing else.
        assertEquals(listOf("di", "ss"), codes(0))
    }

    @Test
    fun levelUpCarriesTheLevelsSpentEarnedAndBoughtTotals() {
        // Trace: 30 gold earned from quest, 20 spent on the sword, 5 bought from shop, then level
        // 2 is reached with a balance of 15.
        proxy.currencyAccrual("gold", 30, "quest", DTDAccrualType.Earned)
        proxy.virtualCurrencyPayment("sword", "weapon", 1, mapOf("gold" to 20))
        proxy.currencyAccrual("gold", 5, "shop", DTDAccrualType.Bought)
        proxy.levelUp(2, mapOf("gold" to 15L))
        runAndDrain {}
        val levelUp = event("lu")
        // Both accruals come out as a single ca event, after the payment and before the level up.
        assertEquals(listOf("vp", "ca", "lu"), codes())
        assertEquals("""{"gold":{"quest":30}}""", event("ca").getJSONObject("earned").toString())
        // level is a plain number, while spent, earned and bought are objects keyed by currency,
        // hence the gold lookup with a fallback to the raw value.
        assertEquals(listOf(2, 20, 30, 5), listOf("level", "spent", "earned", "bought").map {
            levelUp.opt(it).let { v -> (v as? JSONObject)?.getInt("gold") ?: v }
        })
    }

    @Test
    fun sessionEventsAreSentAndACallTheValidatorRejectsSendsNothing() {
        // An empty event name is rejected, so neither this call nor the following flush puts
        // anything on the wire.
        proxy.customEvent("", mapOf("score" to 3))
        proxy.sendBufferedEvents()
        runAndDrain {}
        assertEquals(listOf<String>(), codes())
        proxy.startProgressionEvent("dungeon", DTDStartProgressionEventParameters("map", 2))
        runAndDrain {}
        // Lets time pass between start and finish, so the duration checked at the end is at least
        // 1.
        Thread.sleep(10)
        proxy.customEvent("win", mapOf("score" to 3))
        proxy.finishProgressionEvent("dungeon", DTDFinishProgressionEventParameters(true, 0, null, null))
        // The second call for the same step yields no second tr event, as the expected codes show.
        proxy.tutorial(1)
        proxy.tutorial(1)
        proxy.adImpression("net", 0.5, "banner", "unit")
        proxy.socialNetworkConnect("vk")
        proxy.socialNetworkPost("vk", "win")
        proxy.referrer(mapOf(DTDReferralProperty.Source to "ads"))
        runAndDrain {}
        assertEquals(listOf("ce", "pe", "tr", "adrv", "sc", "sp", "rf"), codes())
        // A custom event sent while a progression is open lists that progression's name in
        // inProgress.
        assertEquals("dungeon", event("ce").getJSONArray("inProgress").getString(0))
        assertTrue(event("pe").getJSONObject("parameters").getInt("duration") >= 1)
    }

    @Test
    fun backgroundSendsEngagementAndForegroundAfterTheTimeoutANewSession() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Foreground is placed 5000 ms back, so the pause reports an engagement time of 5.
        updateUser { lastForegroundTime = System.currentTimeMillis() - 5000 }
        activity.pause().stop()
        // One millisecond past the session timeout, the return to the foreground counts as a new
        // session, not a resumed one.
        updateUser { lastBackgroundTime = lastBackgroundTime!! - factory.projectService.config.sessionTimeout - 1 }
        activity.start()
        runAndDrain {}
        assertEquals(listOf("ue", "ss"), codes())
        assertEquals(5, event("ue").getInt("engagementTime"))
        // The first ss of all reports belongs to the start, so a differing sessionId proves a new
        // session was opened.
        assertNotEquals(received(0).first { it.getString("code") == "ss" }.getLong("sessionId"), event("ss").getLong("sessionId"))
    }

    @Test
    fun withTrackingOffNothingButTrackingStatusFalseIsSent() {
        // With tracking off, the later custom event, level up and flush send nothing; only the
        // status change itself goes out.
        proxy.setTrackingAvailability(false)
        proxy.customEvent("win", mapOf())
        proxy.levelUp(2, mapOf())
        proxy.sendBufferedEvents()
        runAndDrain {}
        assertEquals(listOf("ts"), codes())
        assertEquals(false, event("ts").getBoolean("trackingAllowed"))
    }

    @Test
    fun gettersAnswerThroughTheirCallbacks() {
        // Each getter answers through a callback, so the answers are collected in call order and
        // read only after the queues drain.
        val answers = mutableListOf<Any?>()
        proxy.setCurrentLevel(3)
        listOf(proxy::getUserId, proxy::getCurrentLevel, proxy::getSDKVersion, proxy::getTrackingAvailability,
            proxy::getDeviceId, proxy::getObfuscatedAccountId).forEach { getter -> getter { answers += it } }
        runAndDrain {}
        val deviceId = server.reports.first().identifiers.getValue("DeviceId")
        val sha = MessageDigest.getInstance("SHA-256").digest(deviceId.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(listOf("", 3, "1.0.0", true, deviceId, sha), answers)
        // Unlike the getters above, this one returns its value directly.
        assertEquals(20, proxy.getCustomEventParamsCount())
    }

    @Test
    fun theNextReportCarriesTheUserSetOrRenamed() {
        proxy.setUserId("alice")
        proxy.customEvent("a", mapOf())
        proxy.sendBufferedEvents()
        // Events flushed before the rename stay tied to the old id; events added after it are
        // reported under the new one.
        proxy.replaceUserId("alice", "bob")
        proxy.customEvent("b", mapOf())
        proxy.sendBufferedEvents()
        runAndDrain {}
        assertEquals(listOf("a" to "alice", "b" to "bob"),
            received().filter { it.getString("code") == "ce" }.map { it.getString("name") to it.getString("to") })
    }
}
