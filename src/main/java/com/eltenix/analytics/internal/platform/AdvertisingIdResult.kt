package com.eltenix.analytics.internal.platform

/**
 * The advertising id of the device's platform, whichever of Google or Huawei gave it.
 */
sealed class AdvertisingIdResult {
    data class AdvertisingId(val token: String?, val isLimitAdTrackingEnabled: Boolean) : AdvertisingIdResult()
}
