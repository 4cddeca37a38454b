/*
 * Gives Huawei's advertising id with its limit-ad-tracking flag and any exception.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.HuaweiTokenData

internal interface IHuaweiApiRepository {
    fun getTokenData(): HuaweiTokenData
}
