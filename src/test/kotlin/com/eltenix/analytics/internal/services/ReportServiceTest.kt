package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.repository.BackendRepository
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.domain.events.Alive
import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.TrackingStatus
import com.eltenix.analytics.internal.domain.events.customEvent.CustomEvent
import com.eltenix.analytics.internal.domain.events.reports.Report
import com.eltenix.analytics.internal.domain.events.session.SessionStart
import com.eltenix.analytics.internal.storage.Storage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class ReportServiceTest {
    private val storage = Storage(RuntimeEnvironment.getApplication())
    private val project = projectService(storage)
    private val users = UserService(storage, project)
    private val events = EventsService(storage, users, project)
    private val reports = ReportService(storage, events, users, project, BackendRepository())
    private val server = BackendStandIn(0)
    private var sent = 0

    init {
        API.TEST_CUSTOM_URL = server.url
        // Counts only delivered reports: the undelivered case below leaves it at 0.
        reports.setOnReportSendAction { sent++ }
    }

    @After
    fun tearDown() {
        server.stop()
        API.TEST_CUSTOM_URL = ""
    }

    /** The events of each report received by user id (null: the default user). */
    private fun received() = server.reports.associate { report ->
        val events = report.json.getJSONArray("events")
        report.identifiers["UserId"] to List(events.length()) { events.getJSONObject(it).toString() }
    }

    private fun jsons(vararg events: IEncodable) = events.map { JSONObject(it.json).toString() }

    private fun storedReports() = storage.select("reports", Report.getColumnsTypes()).size

    @Test
    fun oneReportPerUserHoldingExactlyItsEvents() {
        // The first events are buffered for the default user and the second ones after "u2" is
        // active, so they must end in separate reports.
        val first = arrayOf(SessionStart(1, 1, 1, null), CustomEvent(1, 1, "win", mapOf("score" to 3), listOf("level 1")))
        val second = arrayOf(Alive(2), TrackingStatus(true))
        runAndDrain {
            first.forEach { events.addEvent(it) }
            users.activateUser("u2")
            second.forEach { events.addEvent(it) }
            reports.sendBufferedEvents()
            // A send while the first is on its way repeats nothing.
            reports.sendBufferedEvents()
        }
        assertEquals(mapOf(null to jsons(*first), "u2" to jsons(*second)), received())
        // Two reports for two users; the repeated send added none.
        assertEquals(2, sent)
    }

    @Test
    fun undeliveredReportStaysStoredAndGoesOutOnTheNextSend() {
        val event = CustomEvent(1, 1, "lost", mapOf(), null)
        // Stopped at once, so the URL points at nothing that answers and the first send fails.
        val down = BackendStandIn(0)
        API.TEST_CUSTOM_URL = down.url
        down.stop()
        runAndDrain {
            events.addEvent(event)
            reports.sendBufferedEvents()
        }
        // The failed report is kept in storage and the callback was not called.
        assertEquals(1, storedReports())
        assertEquals(0, sent)
        API.TEST_CUSTOM_URL = server.url
        runAndDrain { reports.sendBufferedEvents() }
        assertEquals(mapOf(null to jsons(event)), received())
        assertEquals(1, sent)
        assertEquals(0, storedReports())
    }

    @Test
    fun fullStackAtTheConfiguredCountAndFlashEventsWhileTrackingIsOff() {
        var full = 0
        events.setOnFullStackAction { full++ }
        // With a sending count of 3, the third Alive fills the stack and calls the full-stack
        // action exactly once.
        project.applyConfig(BackendConfig(eventsCountForSending = 3))
        repeat(3) { events.addEvent(Alive(1)) }
        assertEquals(1, full)
        project.trackingAvailable = false
        val flash = TrackingStatus(false)
        runAndDrain {
            events.addEvent(Alive(2))
            reports.sendFlashEvent(flash)
        }
        // The Alive added with tracking off was not stored; the three from before remain.
        assertEquals(3, events.getEvents(users.activeUser).size)
        assertEquals(mapOf(null to jsons(flash)), received())
        // The flash event goes out directly and is not stored as a report.
        assertEquals(0, storedReports())
    }
}
