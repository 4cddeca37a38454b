/*
 * Sends the SDK's HTTP requests to the backend and turns each answer into a typed result. Every
 * public method goes through the private request helper, which opens a connection through the
 * UrlBuilder proxy, sets the application key and identifier headers, writes a body when there is
 * one, and returns the answer text or null. jsonParser then turns that text into the result type.
 * sendAnalytics alone builds its body through RequestContent with dataCompressor, so its bytes and
 * content type come from there rather than from message.body.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.repository.contentbuilder.ContentData
import com.eltenix.analytics.internal.backend.repository.contentbuilder.RequestContent
import com.eltenix.analytics.internal.datacompression.DataCompressor
import com.eltenix.analytics.internal.datacompression.IDataCompressor
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.request.platform.UrlBuilder
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Each request runs on the caller's thread. A failure (no connection, a status outside 2xx, an
 * answer that does not parse) is logged and gives null, an undelivered report, Failed or Failure.
 */
internal class BackendRepository(
    private val jsonParser: IJsonParser = JsonParser(),
    private val dataCompressor: IDataCompressor = DataCompressor(),
) : IBackendRepository {

    /**
     * A failed request skips parsing, and parseConfig also gives null for malformed JSON, so the
     * caller gets null in both cases.
     */
    override fun requestConfig(url: String, config: BackendMessage): BackendConfig? =
        request(url, config)?.let { jsonParser.parseConfig(it) }

    override fun sendAnalytics(url: String, config: BackendMessage, content: String): AnalyticsReport {
        val data = RequestContent(content, config.headers, dataCompressor).getContent()
        // A failed content step is logged and reported as undelivered without any network call.
        data.exceptionMessage?.let {
            Logger.error(it)
            return AnalyticsReport(delivered = false)
        }
        // Delivered means only that the request got a 2xx answer with readable text; the answer's
        // content is not inspected.
        return AnalyticsReport(delivered = request(url, config, data.data, data.contentType) != null)
    }

    override fun requestBackendUserData(url: String, config: BackendMessage): BackendUserData? =
        request(url, config)?.let { jsonParser.parseBackendUserData(it) }

    override fun sendVerifyReceipt(url: String, config: BackendMessage): DTDVerifyResponse {
        val answer = request(url, config) ?: return DTDVerifyResponse.Failed
        return try {
            // getBoolean throws on a missing or non-boolean key, which the catch turns into
            // Failed; e.g. {"verified":true} gives Verified, {"verified":false} NotVerified, {}
            // Failed.
            if (JSONObject(answer).getBoolean(KEY_VERIFIED)) DTDVerifyResponse.Verified else DTDVerifyResponse.NotVerified
        } catch (e: Exception) {
            Logger.error("Can't parse the receipt verification from [$answer]", e)
            DTDVerifyResponse.Failed
        }
    }

    override fun requestABTestOffer(url: String, config: BackendMessage): AbTestOffer? =
        request(url, config)?.let { jsonParser.parseAbTestOffer(it) }

    /**
     * parseRemoteConfig already turns malformed text into Failure, so this fallback only covers a
     * failed request, and the result is never null.
     */
    override fun requestABTestConfig(url: String, config: BackendMessage): RemoteConfigSealedClass =
        request(url, config)?.let { jsonParser.parseRemoteConfig(it) }
            ?: RemoteConfigSealedClass.Failure("No remote config from $url")

    /**
     * A POST when there is a body, else a GET. Gives the answer's text, or null on any failure.
     */
    private fun request(
        url: String, message: BackendMessage,
        body: ByteArray? = message.body?.toByteArray(),
        contentType: String = ContentData.HEADER_UNCOMPRESSED,
    ): String? {
        // The connection is declared outside try so that finally can disconnect it even when a
        // later step throws.
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection(UrlBuilder.connectionProxy()) as HttpURLConnection
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // The application key is set first, so a header in message.headers with the same name
            // replaces it, since setRequestProperty overwrites.
            connection.setRequestProperty(KEY_APPLICATION_KEY, message.applicationKey)
            message.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (body != null) {
                connection.requestMethod = "POST"
                // doOutput has to be set before outputStream is requested; use closes the stream,
                // so the body is fully written before the status is read.
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                // The error body is read only for the log; a null errorStream gives empty text.
                val error = connection.errorStream?.use { String(it.readBytes()) } ?: ""
                Logger.error("Request to $url failed with HTTP $code $error")
                return null
            }
            return connection.inputStream.use { String(it.readBytes()) }
        } catch (e: Exception) {
            Logger.error("Request to $url failed: ${e.message}", e)
            return null
        } finally {
            // This runs on every path, including the early returns for a non-2xx status and for
            // exceptions.
            connection?.disconnect()
        }
    }

    companion object {
        const val KEY_APPLICATION_KEY = "ApplicationKey"
        const val KEY_VERIFIED = "verified"
        private const val TIMEOUT_MS = 15_000
    }
}
