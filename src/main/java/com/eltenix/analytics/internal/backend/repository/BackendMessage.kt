package com.eltenix.analytics.internal.backend.repository

/**
 * What a request carries: the application key, the identifier headers as
 * IRequestContent.base64Headers gives them, and a body for the requests that send one (a request
 * with a body is a POST, one without a GET).
 */
internal data class BackendMessage(
    val applicationKey: String,
    val headers: Map<String, String>,
    val body: String? = null,
)
