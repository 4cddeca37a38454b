package com.eltenix.google

import android.content.Context
import com.eltenix.analytics.internal.logger.Logger
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Reads the advertising id from Google Play services. The call blocks, and the client refuses it
 * on the main thread; every failure comes back as ExceptionData.
 */
class GoogleAdvertising(private val context: Context) {
    fun getAdvertisingId(): AdvertisingData = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        AdvertisingData.GoogleAdvertisingId(info.id, info.isLimitAdTrackingEnabled)
    } catch (e: Exception) {
        Logger.debug("Google advertising id unavailable", e)
        AdvertisingData.ExceptionData(e.message)
    }
}
