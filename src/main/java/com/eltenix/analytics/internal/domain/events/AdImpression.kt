/*
 * Builds the "adrv" ad impression event, whose json adds adType and sdkVersion only when they are
 * non-null and inProgress only when it is non-empty.
 */
package com.eltenix.analytics.internal.domain.events

internal data class AdImpression(
    val sessionId: Long,
    val network: String,
    val ecpm: Double,
    val source: String,
    val adType: String?,
    val sdkVersion: String?,
    val inProgress: List<String>?
) : IEncodable {
    override val code: String = "adrv"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp, inProgress) {
        put("sessionId", sessionId)
        put("network", network)
        // org.json's put rejects a NaN or infinite ecpm with a JSONException.
        put("ecpm", ecpm)
        put("source", source)
        putOpt("adType", adType)
        putOpt("sdkVersion", sdkVersion)
    }
}
