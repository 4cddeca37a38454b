package com.vungle.ads.internal.network

import kotlinx.serialization.json.d_2

/**
 * Settings applied to the JSON builder used by the API client.
 */
internal object VungleApiClientJsonConfig {

    fun configure(builder: d_2) {
        builder.f(true)
        builder.d(true)
        builder.e(false)
    }
}
