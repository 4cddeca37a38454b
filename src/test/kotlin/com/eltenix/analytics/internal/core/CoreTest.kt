/*
 * Drives the process-wide Core against a BackendStandIn server. start() points the analytics proxy
 * at the server, initializes Core, runs the caller's setup, and drains the work three times so the
 * queued start-up requests and their answers finish. Tests then check listener callbacks, the A/B
 * config, or the event codes the server received, in arrival order. tearDown stops the server and
 * clears API.TEST_CUSTOM_URL.
 */
package com.eltenix.analytics.internal.core

import android.os.Looper
import com.eltenix.analytics.external.DTDTrackingStatus
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.external.analytics.DTDIdentifiersListener
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.services.runAndDrain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    private val standIn = BackendStandIn(0)

    @After
    fun tearDown() {
        standIn.stop()
        API.TEST_CUSTOM_URL = ""
    }

    private fun start(listener: DTDRemoteConfigListener? = null, afterInitialize: () -> Unit = {}) {
        val app = RuntimeEnvironment.getApplication()
        // Records no initiating or installing package for the app.
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, null)
        // Set before initialize, so the first requests Core queues already go to the server.
        Core.analyticsProxy.setCustomUrl(standIn.url)
        Core.initialize(app, "key", DTDAnalyticsConfiguration(DTDTrackingStatus.Enable), listener)
        // Runs after initialize but before the draining, so listeners added here are registered
        // before the queued work runs.
        afterInitialize()
        repeat(3) { runAndDrain {} }
    }

    /**
     * Flattens the events of all reports into one list of codes, in the order the server received
     * them.
     */
    private fun receivedCodes() = standIn.reports.flatMap { report ->
        report.json.getJSONArray("events").let { events -> List(events.length()) { events.getJSONObject(it).getString("code") } }
    }

    @Test
    fun identifiersListenerHearsTheBackendIdAndInitializationCallbackRuns() {
        val ids = mutableListOf<Any>()
        var initialized = false
        // Core is one per process: the listener goes to this start, not to an earlier test's.
        start {
            Core.analyticsObserver.addIdentifiersListener(object : DTDIdentifiersListener {
                override fun didReceiveEltenixId(id: Any) { ids += id }
            })
            Core.analyticsObserver.setInitializationCallBack { initialized = true }
        }
        // Runs whatever was posted to the main looper; the assertions below need the callbacks
        // delivered by then.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(initialized)
        // 1L is the id the server gives back.
        assertEquals(listOf<Any>(1L), ids)
        assertEquals(listOf("di", "ss"), receivedCodes().take(2))
    }

    @Test
    fun pushEventsReachTheBackend() {
        start()
        Core.messagingProxy.pushToken("token", true)
        Core.messagingProxy.pushReceive(1L, 7)
        Core.messagingProxy.pushOpened(2L, 7, "open")
        // The push calls are queued, so they need their own drain before the reports are read.
        repeat(3) { runAndDrain {} }

        // Keeps push codes only, leaving out pl, which also starts with p.
        assertEquals(listOf("pt", "pr", "po"), receivedCodes().filter { it.startsWith("p") && it != "pl" })
    }

    @Test
    fun offeredExperimentJoinedAndReset() {
        val applied = mutableListOf<Map<String, Any>>()
        start(object : DTDRemoteConfigListener {
            override fun onConfigApplied(config: Map<String, Any>) { applied += config }
            override fun onConfigFailed(message: String) {}
        })

        val config = Core.abTestProxy.getConfig()
        assertEquals(setOf("button_color", "difficulty"), config.keys)
        // The listener was told exactly once, with the same map getConfig returns.
        assertEquals(listOf(config), applied)
        Core.abTestProxy.resetConfig()
        // After a reset, getConfig returns an empty map.
        assertEquals(emptyMap<String, Any>(), Core.abTestProxy.getConfig())
    }
}
