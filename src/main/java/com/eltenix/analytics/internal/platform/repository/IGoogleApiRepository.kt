/*
 * Gives Google's advertising id, or ExceptionData when reading it fails.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult

internal interface IGoogleApiRepository {
    fun getAdvertisingId(): GoogleAdvertisingIdResult
}
