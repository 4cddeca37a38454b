// Stand-in for Huawei Mobile Services' advertising-id client, which no registry here serves; it
// has only the members this project calls. This machine has no HMS Core, so it answers as a device
// without it: asking for the id throws IOException, the service being unreachable.
package com.huawei.hms.ads.identifier

import android.content.Context
import java.io.IOException

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info =
        throw IOException("HMS Core is not available on this device")
}
