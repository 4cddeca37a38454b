package com.eltenix.analytics.internal.backend

/**
 * The ids a request is sent under; ContentBuilder turns them into headers.
 */
internal data class Identifiers(
    val deviceId: String,
    val previousDeviceId: String? = null,
    val userId: String? = null,
    val previousUserId: String? = null,
    val eltenixId: Long? = null,
    val crossPlatformEltenixId: Long? = null,
    val eltenixIdTimestamp: Long? = null,
)
