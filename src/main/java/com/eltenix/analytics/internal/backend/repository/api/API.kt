/*
 * Backend base address and version path constants, plus two mutable strings that start empty.
 */
package com.eltenix.analytics.internal.backend.repository.api

internal object API {
    const val API_URL = "https://api.analytics.example"
    const val API_VERSION = "/v2"
    var TEST_PROXY_URL = ""
    var TEST_CUSTOM_URL = ""
}
