/*
 * Delegates to the system default proxy selector, catching any exception its lookups or failure
 * reports throw so it never reaches the caller.
 */
package com.vungle.ads.internal.network

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

import p1.r_2

internal class VungleProxySelector : ProxySelector() {
    override fun select(uri: URI): List<Proxy> =
        try {
            // The default selector is fetched on every call, so a later replacement of it takes
            // effect.
            getDefault().select(uri)
        } catch (e: Exception) {
            r_2.d(Proxy.NO_PROXY)
        }

    override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {
        try {
            getDefault().connectFailed(uri, sa, ioe)
        } catch (e: Exception) {
            // Failures of the default selector are ignored.
        }
    }
}
