/*
 * Builds the "di" event from device properties; putOpt leaves optional values out of the json when
 * they are null.
 */
package com.eltenix.analytics.internal.domain.events

/**
 * vendorId and appSetId are slots the Android client leaves null. androidId and instanceId are
 * set only for some platform owners.
 */
internal data class DeviceInfo(
    val deviceVersionKey: String,
    val osKey: String,
    val screenDPI: Int,
    val screenResolution: String,
    val screenInches: Double,
    val manufacturer: String,
    val model: String,
    val timezoneOffset: Int,
    val isRooted: Int,
    val limitAdTrackingEnabled: Boolean,
    val userAgent: String,
    val vendorId: String?,
    val token: String?,
    val uuid: String?,
    val appSetId: String?,
    val deviceType: Int
) : IEncodable {
    override val code: String = "di"
    /**
     * The timestamp is set once at construction, so repeated json reads give the same value.
     * copy() creates a new timestamp, because properties in the class body are outside the
     * data-class constructor.
     */
    val timestamp: Long = System.currentTimeMillis()
    /**
     * These two are vars outside the constructor, so they must be assigned before json is read to
     * appear in it, and equals ignores them.
     */
    var androidId: String? = null
    var instanceId: String? = null

    override val json get() = eventJson(code, timestamp) {
        put("deviceVersionKey", deviceVersionKey)
        put("osKey", osKey)
        put("screenDPI", screenDPI)
        put("screenResolution", screenResolution)
        put("screenInches", screenInches)
        put("manufacturer", manufacturer)
        put("model", model)
        put("timezoneOffset", timezoneOffset)
        put("isRooted", isRooted)
        put("limitAdTrackingEnabled", limitAdTrackingEnabled)
        put("userAgent", userAgent)
        putOpt("vendorId", vendorId)
        putOpt("token", token)
        putOpt("uuid", uuid)
        putOpt("appSetId", appSetId)
        put("deviceType", deviceType)
        putOpt("androidId", androidId)
        putOpt("instanceId", instanceId)
    }
}
