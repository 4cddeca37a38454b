/*
 * Builds each repository on first access from the one Context it holds, wiring in the Android
 * helpers each one needs. Later reads return the same instance.
 */
package com.eltenix.analytics.internal.platform.repository

import android.content.Context
import com.eltenix.analytics.internal.platform.repository.android.AndroidApplication
import com.eltenix.analytics.internal.platform.repository.android.AndroidConstants
import com.eltenix.analytics.internal.platform.repository.android.AndroidContextAPI
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerClient
import com.eltenix.analytics.internal.platform.repository.utils.ElteNixUdid
import kotlin.LazyThreadSafetyMode.PUBLICATION

internal class RepositoryDI(val context: Context) {
    /**
     * PUBLICATION lets concurrent first reads each run the initializer, but only the first stored
     * instance is kept and returned to every caller.
     */
    internal val applicationRepository: ApplicationRepository by lazy(PUBLICATION) {
        ApplicationRepository(AndroidApplication(context))
    }

    internal val deviceRepository: DeviceRepository by lazy(PUBLICATION) {
        DeviceRepository(AndroidConstants(), AndroidContextAPI(context), ElteNixUdid())
    }

    internal val googleApiRepository: GoogleApiRepository by lazy(PUBLICATION) {
        GoogleApiRepository(context)
    }

    internal val playServiceRepository: PlayServiceRepository by lazy(PUBLICATION) {
        PlayServiceRepository(ReferrerClient(context))
    }

    internal val huaweiApiRepository: HuaweiApiRepository by lazy(PUBLICATION) {
        HuaweiApiRepository(context)
    }
}
