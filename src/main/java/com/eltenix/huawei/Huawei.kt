package com.eltenix.huawei

import android.content.Context
import com.eltenix.analytics.internal.logger.Logger
import com.huawei.hms.ads.identifier.AdvertisingIdClient

/**
 * Reads the advertising id from Huawei Mobile Services. The call blocks; a failure comes back in
 * HuaweiToken.exception, with ad tracking taken as limited.
 */
class Huawei(private val context: Context) {
    fun getToken(): HuaweiToken = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        HuaweiToken(info.id, info.isLimitAdTrackingEnabled, null)
    } catch (e: Exception) {
        Logger.debug("Huawei advertising id unavailable", e)
        HuaweiToken(null, true, e)
    }
}
