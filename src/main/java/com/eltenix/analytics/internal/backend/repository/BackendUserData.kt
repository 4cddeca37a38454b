package com.eltenix.analytics.internal.backend.repository

/**
 * The ids the backend gave the device, and when it gave them.
 */
internal data class BackendUserData(
    val eltenixId: Long,
    val crossPlatformEltenixId: Long,
    val timestamp: Long,
)
