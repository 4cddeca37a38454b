package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.IBackendRepository
import com.eltenix.analytics.internal.backend.repository.contentbuilder.ContentBuilder
import com.eltenix.analytics.internal.datacompression.DataCompressor
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.IEncodable
import com.eltenix.analytics.internal.domain.events.reports.Report
import com.eltenix.analytics.internal.network.request.platform.UrlBuilder
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IStorage
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONArray
import org.json.JSONObject

/**
 * A report is the JSON object {"events": [the events' json, oldest first]} of one user. Reports are
 * built and stored on the caller's (incoming) thread, sent on the network queue, and removed back
 * on the incoming queue once delivered; one that is not delivered waits for the next send.
 */
internal class ReportService(
    private val storage: IStorage,
    private val eventsService: IEventsService,
    private val userService: IUserService,
    private val projectService: IProjectService,
    private val backendRepository: IBackendRepository
) : IReportService {
    private var onReportSendAction: (() -> Unit)? = null

    /** Ids of the stored reports on the network queue, so that a second send does not repeat them. */
    private val sending = mutableSetOf<Long>()

    override fun sendBufferedEvents() {
        val users = userService.getAllUsers()
        users.forEach { user ->
            val events = eventsService.getEvents(user)
            if (events.isNotEmpty()) {
                storage.insert(TABLE, Report(user.idKey, reportJson(events.mapNotNull { it.eventJson })))
                eventsService.removeEvents(events)
            }
        }
        storage.select(TABLE, Report.getColumnsTypes()).map { it as Report }
            .filter { it.idKey !in sending }
            .forEach { report ->
                val user = users.find { it.idKey == report.userId } ?: return@forEach
                val json = report.packagesJson ?: return@forEach
                sending.add(report.idKey)
                send(json, projectService.identifiers(user)) { delivered ->
                    QueueManager.runIncoming {
                        sending.remove(report.idKey)
                        if (delivered) {
                            storage.delete(TABLE, listOf(EventParam("_id", SqlValue.Long(report.idKey))))
                            onReportSendAction?.invoke()
                        }
                    }
                }
            }
    }

    override fun sendFlashEvent(event: IEncodable) {
        send(reportJson(listOf(event.json)), projectService.identifiers(userService.activeUser)) {}
    }

    override fun setOnReportSendAction(action: () -> Unit) {
        onReportSendAction = action
    }

    override fun removeAllReports() {
        storage.delete(TABLE)
    }

    override fun removeInactiveUsers(users: List<User>) {
        users.forEach { storage.delete(TABLE, listOf(EventParam("userId", SqlValue.Long(it.idKey)))) }
    }

    private fun reportJson(events: List<String>): String =
        JSONObject().put(KEY_EVENTS, JSONArray(events.map { JSONObject(it) })).toString()

    /** Sends on the network queue and hands [onResult] whether the backend took the report. */
    private fun send(json: String, identifiers: Identifiers, onResult: (delivered: Boolean) -> Unit) {
        val url = UrlBuilder().apply { appendSegment(UrlBuilder.SEGMENT_ANALYTICS) }.url
        val applicationKey = projectService.applicationKey
        QueueManager.runNetwork {
            val content = ContentBuilder(DataCompressor()).getContent(json, identifiers)
            onResult(backendRepository.sendAnalytics(url, BackendMessage(applicationKey, content.base64Headers), json).delivered)
        }
    }

    companion object {
        const val TABLE = "reports"
        const val KEY_EVENTS = "events"
    }
}

/**
 * The ids a request for this user goes under: the device's ids, the user's own (none for the
 * default user's empty id), and the backend ids while they are valid.
 */
internal fun IProjectService.identifiers(user: User): Identifiers {
    val device = deviceIdentifiers
    val backendIds = device.takeIf { it.isValid }
    return Identifiers(
        deviceId = device.deviceIdentifier ?: "",
        previousDeviceId = device.previousDeviceIdentifier,
        userId = user.userId?.ifEmpty { null },
        previousUserId = user.previousUserId,
        eltenixId = backendIds?.eltenixId,
        crossPlatformEltenixId = backendIds?.crossPlatformEltenixId,
        eltenixIdTimestamp = backendIds?.eltenixIdTimestamp,
    )
}

/** A request under this user's ids: the application key, their headers, and a body where one goes. */
internal fun IProjectService.backendMessage(user: User, body: String? = null): BackendMessage =
    BackendMessage(applicationKey, ContentBuilder(DataCompressor()).getContent("", identifiers(user)).base64Headers, body)
