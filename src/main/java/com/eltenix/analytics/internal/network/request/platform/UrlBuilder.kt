package com.eltenix.analytics.internal.network.request.platform

import com.eltenix.analytics.internal.backend.repository.api.API
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI
import java.net.URLEncoder

/**
 * A backend URL: API.TEST_CUSTOM_URL, when set, in place of API.API_URL, then API.API_VERSION, the
 * appended segments and the query parameters. The base is read when the builder is made.
 */
internal class UrlBuilder : IUrlBuilder {
    private val base = API.TEST_CUSTOM_URL.ifEmpty { API.API_URL }.trimEnd('/') + API.API_VERSION
    private val segments = mutableListOf<String>()
    private val queryParams = linkedMapOf<String, String>()

    override fun appendSegment(segment: String) {
        segments.add(segment.trim('/'))
    }

    override fun setQueryParam(name: String, value: String) {
        queryParams[name] = value
    }

    override val url: String
        get() {
            val path = segments.joinToString("") { "/$it" }
            val query = queryParams.entries.joinToString("&") { (name, value) ->
                "${URLEncoder.encode(name, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
            }
            return base + path + if (query.isEmpty()) "" else "?$query"
        }

    companion object {
        const val SEGMENT_CONFIG = "config"
        const val SEGMENT_ANALYTICS = "analytics"
        const val SEGMENT_USER_DATA = "ids"
        const val SEGMENT_VERIFY_RECEIPT = "verify"
        const val SEGMENT_AB_TEST_OFFER = "abtests"
        const val SEGMENT_AB_TEST_CONFIG = "abtest-config"
        const val PARAM_EXPERIMENT_ID = "experimentId"

        /**
         * The HTTP proxy that API.TEST_PROXY_URL ("host:port", with or without "http://") names,
         * or a direct connection when it is empty.
         */
        fun connectionProxy(): Proxy {
            val setting = API.TEST_PROXY_URL
            if (setting.isEmpty()) return Proxy.NO_PROXY
            val uri = URI(if (setting.contains("://")) setting else "http://$setting")
            return Proxy(Proxy.Type.HTTP, InetSocketAddress(uri.host, if (uri.port == -1) 80 else uri.port))
        }
    }
}
