/*
 * Fetches the SDK configuration and the user's backend ids and hands each result to a callback
 * registered beforehand with the two setters. Both receive methods build the URL and the request
 * message on the caller's thread, so they capture the user who is active at call time. The config
 * result goes to its callback on the network thread. The ids are merged into the stored device
 * identifiers and then reported.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.repository.IBackendRepository
import com.eltenix.analytics.internal.network.request.platform.UrlBuilder
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Requests run on the network queue; the backend ids are stored back on the incoming one. A failed
 * request is logged by the repository and changes nothing.
 */
internal class AnalyticsConfigService(
    private val backendRepository: IBackendRepository,
    private val projectService: IProjectService,
    private val userService: IUserService
) : IAnalyticsConfigService {
    /**
     * Invoked on the network thread. While it is unset, a received configuration is dropped.
     */
    private var onSdkConfigUpdate: ((config: BackendConfig) -> Unit)? = null
    private var onIdentifiersUpdate: ((Any?) -> Unit)? = null

    override fun setOnSdkConfigUpdate(action: (config: BackendConfig) -> Unit) {
        onSdkConfigUpdate = action
    }

    override fun setOnIdentifiersUpdate(action: ((Any?) -> Unit)?) {
        onIdentifiersUpdate = action
    }

    override fun receiveAnalyticsConfig() {
        val url = UrlBuilder().apply { appendSegment(UrlBuilder.SEGMENT_CONFIG) }.url
        val message = projectService.backendMessage(userService.activeUser)
        QueueManager.runNetwork {
            // A null answer from the repository skips the callback entirely.
            backendRepository.requestConfig(url, message)?.let { config -> onSdkConfigUpdate?.invoke(config) }
        }
    }

    override fun receiveUserBackendIds() {
        val url = UrlBuilder().apply { appendSegment(UrlBuilder.SEGMENT_USER_DATA) }.url
        val message = projectService.backendMessage(userService.activeUser)
        QueueManager.runNetwork {
            backendRepository.requestBackendUserData(url, message)?.let { data ->
                QueueManager.runIncoming {
                    // The current identifiers object is changed in place and written back whole,
                    // so fields other than these four keep their stored values.
                    projectService.updateDeviceIdentifiers(projectService.deviceIdentifiers.apply {
                        eltenixId = data.eltenixId
                        crossPlatformEltenixId = data.crossPlatformEltenixId
                        eltenixIdTimestamp = data.timestamp
                        isValid = true
                    })
                    // The callback gets only the eltenixId, after the identifiers are stored.
                    onIdentifiersUpdate?.invoke(data.eltenixId)
                }
            }
        }
    }

    /**
     * Only the flag changes; the stored ids stay until the next successful receiveUserBackendIds
     * overwrites them and sets the flag back to true.
     */
    override fun invalidateUserBackendIds() {
        projectService.updateDeviceIdentifiers(projectService.deviceIdentifiers.apply { isValid = false })
    }

}
