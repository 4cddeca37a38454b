/*
 * Google's advertising id, or the message of the exception that stopped its reading.
 */
package com.eltenix.analytics.internal.platform

sealed class GoogleAdvertisingIdResult {
    data class AdvertisingId(val token: String?, val isLimitAdTrackingEnabled: Boolean) : GoogleAdvertisingIdResult()
    data class ExceptionData(val message: String?) : GoogleAdvertisingIdResult()
}
