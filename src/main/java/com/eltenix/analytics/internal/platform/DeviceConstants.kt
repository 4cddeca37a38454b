package com.eltenix.analytics.internal.platform

/**
 * The device's fixed values, as IDeviceRepository reports them.
 */
data class DeviceConstants(
    val deviceVersionKey: String,
    val osKey: String,
    val manufacturer: String,
    val model: String,
    val timezoneOffset: Int,
    val isRooted: Boolean,
    val userAgent: String,
    val deviceType: Int,
    val androidId: String,
    val odin: String
)
