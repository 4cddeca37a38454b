/*
 * Holds one JSON payload and its header map and produces what a request sends: header values with
 * the identifier keys base64 encoded, and a body run through ContentData's encryption step and
 * then its compression step. Nothing is cached, so each read of base64Headers or each call to
 * getContent works again from the stored input and headers.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

import android.util.Base64

import com.eltenix.analytics.internal.datacompression.IDataCompressor
import com.eltenix.analytics.internal.logger.Logger

class RequestContent(
    private val input: String,
    private var headers: Map<String, String>,
    private val dataCompressor: IDataCompressor
) : IRequestContent {
    private val encodingKeys = listOf<String>(
        ContentBuilder.KEY_DEVICE_ID,
        ContentBuilder.KEY_PREVIOUS_DEVICE_ID,
        ContentBuilder.KEY_USER_ID,
        ContentBuilder.KEY_PREVIOUS_USER_ID,
    )

    private fun base64Encode(s: String): String? {
        try {
            // Base64.DEFAULT adds line breaks to its output. They are stripped so the value fits
            // on one header line; for example, "abc" gives "YWJj".
            return Base64.encodeToString(s.toByteArray(), Base64.DEFAULT).replace("\n", "")
        } catch (e: Exception) {
            Logger.error("Can't encode header to base64 string [$s]",e)
            return null;
        }
    }

    override val base64Headers: Map<String, String>
        get() {
            val headersBase64 = mutableMapOf<String, String>()
            for (entry in headers.entries) {
                val key = entry.key
                val value = entry.value

                if (encodingKeys.contains(key))
                    // If encoding fails, the raw value is sent instead, so the key is never
                    // dropped.
                    headersBase64[key] =  base64Encode(value) ?: value
                else
                    headersBase64[key] = value
            }
            return headersBase64
        }

    override fun getContent(): IContentData {
        return ContentData(
            dataCompressor = dataCompressor, data = input.toByteArray(),
            contentType = ContentData.HEADER_UNCOMPRESSED
        ).getEncryptionContent()
            .getCompressedContent()
    }

    override fun isEmpty(): Boolean {
        // Only a zero-length string counts as empty; a payload of whitespace does not.
        return input.length == 0
    }

    override val prettyJson: String
        get() = input
    override val header: Map<String, String>
        get() = headers
}
