package com.eltenix.analytics.internal.network.request.platform

interface IUrl {
    /** The whole URL as a request takes it. */
    val url: String
}
