/*
 * Fetches a token through a Huawei instance built once per repository. The fields are copied into
 * HuaweiTokenData, exception included.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import com.eltenix.analytics.internal.platform.HuaweiTokenData
import com.eltenix.huawei.Huawei
import com.eltenix.huawei.HuaweiToken

internal class HuaweiApiRepository(val context: Context) : IHuaweiApiRepository {

    private val huawei: Huawei = Huawei(context)

    override fun getTokenData(): HuaweiTokenData {
        val tokenData: HuaweiToken = huawei.getToken()
        return HuaweiTokenData(tokenData.tokenId, tokenData.isLimitAdTrackingEnabled, tokenData.exception)
    }
}
