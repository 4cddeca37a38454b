/*
 * Result of reading the Google advertising id: the id and limit flag, or a failure message.
 */
package com.eltenix.google

sealed class AdvertisingData {
    data class GoogleAdvertisingId(val token: String?, val isLimitAdTrackingEnabled: Boolean) : AdvertisingData()
    data class ExceptionData(val message: String?) : AdvertisingData()
}
