/*
 * Runs AbTestProxy and AbTestLogic against a BackendStandIn server that serves this test's copy of
 * abtests.json. Listener calls are recorded in told and custom events in events. proxy() builds a
 * new proxy and logic on the same app each time, so a second one sees what the first stored; the
 * restore checks depend on that. drain() lets each request and its handed-back answer finish
 * before a test checks.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.lifecycle.LifecycleRepository
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.queue.QueueManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AbTestTest {
    private val dir = Files.createTempDirectory("abtest").toFile()
    /**
     * Set in the constructor, before any proxy() builds its logic.
     */
    private val standIn = BackendStandIn(0, dir).also { API.TEST_CUSTOM_URL = it.url }
    private val told = mutableListOf<String>()
    private val events = mutableListOf<Map<String, Any>>()
    private val app = RuntimeEnvironment.getApplication()

    init {
        File("stubs/backend/abtests.json").copyTo(File(dir, "abtests.json"))
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, null)
    }

    @After
    fun tearDown() {
        standIn.stop()
        API.TEST_CUSTOM_URL = ""
    }

    private fun proxy() = AbTestProxy().apply {
        val listener = object : DTDRemoteConfigListener {
            override fun onConfigApplied(config: Map<String, Any>) { told += "applied $config" }
            override fun onConfigFailed(message: String) { told += "failed" }
        }
        val eventController = object : IEventController {
            override fun customEvent(eventName: String, parameters: Map<String, Any>) { events += parameters }
        }
        initialize(AbTestLogic(ServicesFactory(app, "app-key"), eventController, listener), LifecycleRepository(app))
    }

    /** Each answer is handed from the network queue back to the incoming one: wait for both, twice. */
    private fun drain() = repeat(3) {
        // Queues a countDown behind what each queue already holds and blocks until it runs.
        listOf(QueueManager::runIncoming, QueueManager::runNetwork).forEach { run ->
            CountDownLatch(1).also { latch -> run { latch.countDown() } }.await()
        }
    }

    @Test
    fun offeredExperimentJoinedServedResetAndRestoredFromItsStoredInvolvement() {
        val proxy = proxy()
        // Starting the activity asks the server for an offer.
        proxy.startActivity()
        drain()
        val config = proxy.getConfig()
        val groups = listOf(mapOf("button_color" to "red", "difficulty" to 1), mapOf("button_color" to "blue", "difficulty" to 2))
        // Which group is chosen is not fixed, so either one is accepted.
        assertTrue(config.toString(), config in groups)
        assertEquals(listOf("applied $config"), told)
        // Joining sends one custom event carrying the experiment id 1.
        assertEquals(1L, events.single()["experimentId"])
        proxy.resetConfig()
        assertEquals(mapOf<String, Any>(), proxy.getConfig())

        // With the server gone, the restored config below can only come from what the first proxy
        // stored.
        standIn.stop()
        val restarted = proxy()
        // A new proxy serves nothing until tryStartInvolvedExperiment runs.
        assertEquals(mapOf<String, Any>(), restarted.getConfig())
        restarted.tryStartInvolvedExperiment()
        assertEquals(config, restarted.getConfig())
        // Restoring the experiment sends a second custom event.
        assertEquals(2, events.size)
    }

    @Test
    fun experimentNoLongerOfferedIsNotRestoredAndAFailedOfferIsTold() {
        proxy().apply { startActivity() }
        drain()
        // The server now offers no experiments, so the stored involvement must not be restored.
        File(dir, "abtests.json").writeText("""{"version": 2, "experiments": []}""")
        val proxy = proxy()
        proxy.startActivity()
        drain()
        proxy.tryStartInvolvedExperiment()
        assertEquals(mapOf<String, Any>(), proxy.getConfig())

        // Stopping and starting again after the server is gone makes the new offer request fail,
        // which the listener hears as onConfigFailed.
        proxy.stopActivity()
        standIn.stop()
        proxy.startActivity()
        drain()
        assertEquals("failed", told.last())
    }
}
