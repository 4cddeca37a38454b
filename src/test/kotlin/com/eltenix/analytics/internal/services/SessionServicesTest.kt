/*
 * Holds two helpers used across this package's tests and tests the session rules of
 * ActivityService and the configuration fetch of AnalyticsConfigService. projectService gives the
 * package an installer record before building a ProjectService. runAndDrain runs work on the
 * incoming queue and waits for the queues to go idle. The session test moves stored timestamps
 * back to cross the session timeout. The configuration test serves a config file from a
 * BackendStandIn and reads the result back from storage, the applied project and Validator.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.repository.BackendRepository
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.platform.gateway.ApplicationGateway
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.Storage
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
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
import java.util.concurrent.TimeUnit

/** Robolectric's package manager first learns the app's installer. */
internal fun projectService(storage: Storage): ProjectService {
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
    return ProjectService(storage, ApplicationGateway(context), "key")
}

/** Runs [block] on the incoming queue, as SDK calls run, and waits until both queues are idle. */
internal fun runAndDrain(block: () -> Unit) {
    QueueManager.runIncoming(block)
    // Each round posts a task that counts down a latch and waits up to 20 s for it, so every task
    // queued before it has run. The incoming queue comes last again to catch follow-up work the
    // network queue posted back to it. A timeout is not reported; the helper just moves on.
    listOf(QueueManager::runIncoming, QueueManager::runNetwork, QueueManager::runIncoming).forEach { run ->
        val latch = CountDownLatch(1)
        run { latch.countDown() }
        latch.await(20, TimeUnit.SECONDS)
    }
}

@RunWith(RobolectricTestRunner::class)
class SessionServicesTest {
    private val storage = Storage(RuntimeEnvironment.getApplication())
    private val project = projectService(storage)
    private val users = UserService(storage, project)

    @Test
    fun sessionResumedWithinTheTimeoutAndRenewedAfterIt() {
        val activity = ActivityService(users, project)
        val write = { change: User.() -> Unit -> users.updateActiveUser(users.activeUser.apply(change)) }
        // Stopping before any start gives null instead of an engagement time.
        assertNull(activity.stopActivity())
        assertTrue(activity.startActivity())
        // The session began five seconds ago.
        val sessionId = activity.sessionId!! - 5000
        write { this.sessionId = sessionId; lastForegroundTime = sessionId }
        assertEquals(5L, activity.stopActivity())
        assertTrue(activity.isValidSession)
        // Within the timeout, start resumes the stored session and returns false; a fresh
        // UserService reads the same sessionId.
        assertFalse(activity.startActivity())
        assertEquals(sessionId, UserService(storage, project).activeUser.sessionId)
        activity.stopActivity()
        // One millisecond past the session timeout, the session is invalid and the next start
        // opens a new one.
        write { lastBackgroundTime = lastBackgroundTime!! - project.config.sessionTimeout - 1 }
        assertFalse(activity.isValidSession)
        assertTrue(activity.startActivity())
        assertNotEquals(sessionId, activity.sessionId)
        // The activity timer's tick lets an app killed while active resume its session.
        write { lastBackgroundTime = 0 }
        // Resets the zeroed background time to the current time, so a new ActivityService over the
        // same storage finds the session valid and resumes it.
        activity.updateLastBackgroundTime()
        assertFalse(ActivityService(UserService(storage, project), project).startActivity())
    }

    @Test
    fun configurationAndBackendIdsReceivedAndStored() {
        val server = BackendStandIn(0, Files.createTempDirectory("backend").toFile().apply {
            File(this, "config.json").writeText("""{"sessionTimeout": 1000, "eventParamsCount": 8, "exclusions": {"ce": ["excluded"], "pl": ["secret"]}}""")
        })
        API.TEST_CUSTOM_URL = server.url
        val service = AnalyticsConfigService(BackendRepository(), project, users)
        var told: Any? = null
        // The configuration is applied on the incoming queue, so runAndDrain also waits for it.
        service.setOnSdkConfigUpdate { QueueManager.runIncoming { project.applyConfig(it) } }
        service.setOnIdentifiersUpdate { told = it }
        runAndDrain {
            service.receiveAnalyticsConfig()
            service.receiveUserBackendIds()
        }
        server.stop()
        API.TEST_CUSTOM_URL = ""
        val stored = projectService(storage)
        assertEquals(1000L, stored.config.sessionTimeout)
        // The Validator checks against the applied configuration within the same run.
        assertEquals(8, project.paramsCount())
        // Nine parameters, one over the applied count of 8, make the rule answer null.
        assertNull(ValidatorRules.validateCustomEvent("e", (1..9).associate { "p$it" to it }))
        assertTrue(Validator.isExcluded("ce", "excluded") && Validator.isExcluded("pl", "secret"))
        // Validator keeps its configuration outside this test, so the exclusions are replaced by a
        // default BackendConfig before other tests run.
        Validator.updateConfig(BackendConfig())
        assertTrue(stored.deviceIdentifiers.isValid && told != null)
        // The identifiers passed to the callback are the eltenixId stored for the device.
        assertEquals(told, stored.deviceIdentifiers.eltenixId)
        service.invalidateUserBackendIds()
        // A fresh ProjectService sees the identifiers invalid, so invalidation is written to
        // storage.
        assertFalse(projectService(storage).deviceIdentifiers.isValid)
    }
}
