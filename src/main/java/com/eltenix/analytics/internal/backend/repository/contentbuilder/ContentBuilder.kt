/*
 * Turns a JSON string and a set of identifiers into request content. getContent builds a header
 * map from the identifiers and hands it, the JSON and the compressor to a RequestContent, which
 * does the later header encoding and body compression.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.datacompression.IDataCompressor

internal class ContentBuilder(private val dataCompressor: IDataCompressor) : IContentBuilder {

    /**
     * The device id is always set. Each nullable identifier is added only when it is non-null, and
     * the numeric ones go in through toString, so a missing user id leaves no UserId key at all.
     */
    private fun putHeaders(identifiers: Identifiers): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        headers[KEY_DEVICE_ID] = identifiers.deviceId
        identifiers.previousDeviceId?.let { headers[KEY_PREVIOUS_DEVICE_ID] = it }
        identifiers.userId?.let { headers[KEY_USER_ID] = it }
        identifiers.previousUserId?.let { headers[KEY_PREVIOUS_USER_ID] = it }
        identifiers.eltenixId?.let { headers[KEY_BACKEND_DEVICE_ID] = it.toString() }
        identifiers.crossPlatformEltenixId?.let { headers[KEY_BACKEND_CROSS_PLATFORM_ID] = it.toString() }
        identifiers.eltenixIdTimestamp?.let { headers[KEY_ID_TIMESTAMP] = it.toString() }

        // Marks the identifier headers as base64. RequestContent.base64Headers encodes only the
        // four device and user id keys; the others keep their raw values.
        headers[encoding] = "base64"

        return headers
    }

    override fun getContent(json: String, ids: Identifiers): IRequestContent {
        val headerWithIdentifiers = putHeaders(ids)
        return RequestContent(
            input = json, headers = headerWithIdentifiers,
            dataCompressor = dataCompressor
        )
    }

    companion object {
        private const val encoding = "X-Id-Encoding"
        const val KEY_DEVICE_ID = "DeviceId"
        private const val KEY_BACKEND_DEVICE_ID = "EltenixId"
        private const val KEY_BACKEND_CROSS_PLATFORM_ID = "CrossPlatformEltenixId"
        const val KEY_PREVIOUS_DEVICE_ID = "PreviousDeviceId"
        const val KEY_USER_ID = "UserId"
        const val KEY_PREVIOUS_USER_ID = "PreviousUserId"
        private const val KEY_ID_TIMESTAMP = "EltenixIdTimestamp"
    }
}
