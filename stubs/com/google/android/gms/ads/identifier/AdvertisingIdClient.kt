// Stand-in for Google Play services' advertising-id client, which no registry here serves; it has
// only the members this project calls. This machine has no Google Play services, so it answers as
// a device without them: asking for the id throws IOException, the service being unreachable.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.io.IOException

object AdvertisingIdClient {
    class Info(val id: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info =
        throw IOException("Google Play services is not available on this device")
}
