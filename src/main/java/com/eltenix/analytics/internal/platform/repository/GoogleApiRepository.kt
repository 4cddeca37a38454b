/*
 * Fetches the advertising ID through GoogleAdvertising and converts its result into this module's
 * GoogleAdvertisingIdResult type.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult
import com.eltenix.google.AdvertisingData
import com.eltenix.google.GoogleAdvertising

internal class GoogleApiRepository(private val context: Context) : IGoogleApiRepository {

    override fun getAdvertisingId(): GoogleAdvertisingIdResult {
        // The when is exhaustive over the two AdvertisingData cases; each is copied field by field
        // into the matching result case.
        return when (val advertisingId: AdvertisingData = GoogleAdvertising(context).getAdvertisingId()) {
            is AdvertisingData.GoogleAdvertisingId -> GoogleAdvertisingIdResult.AdvertisingId(advertisingId.token, advertisingId.isLimitAdTrackingEnabled)
            is AdvertisingData.ExceptionData -> GoogleAdvertisingIdResult.ExceptionData(advertisingId.message)
        }
    }
}
