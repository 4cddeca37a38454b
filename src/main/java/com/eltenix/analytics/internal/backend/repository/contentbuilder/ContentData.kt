/*
 * Carries request bytes and their content type through a chain of steps, each of which changes
 * this same object and returns it. A step that throws records a message in exceptionMessage, and
 * every later step then returns at once. Data and type are left as they were at the failure.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

import com.eltenix.analytics.internal.datacompression.IDataCompressor

internal class ContentData(
    private val dataCompressor: IDataCompressor,
    override var data: ByteArray,
    override var contentType: String,
) : IContentData {
    override var exceptionMessage: String? = null
        private set

    override fun getCompressedContent(): ContentData {
        if (exceptionMessage != null)
            return this

        try {
            // On success the type becomes zstd, replacing the type the encryption step set,
            // because RequestContent runs compression last.
            val compressed = dataCompressor.compressData(data, COMPRESSION_LEVEL)
            contentType = HEADER_COMPRESSED_ZSTD
            debugCompressionLog(data, compressed)
            data = compressed
        } catch (th: Throwable) {
            exceptionMessage = COMPRESSION_FAILED
            // Appends the cause, so the result reads "Failed to compress JSON object:\n\t"
            // followed by the exception text. A null message leaves only the fixed text.
            th.message?.let { exceptionMessage += ":\n${"\t"}$it" }
        }
        return this
    }

    override fun getEncryptionContent(): ContentData {
        if (exceptionMessage != null)
            return this

        try {
            // Only the content type is set; the data itself is left unencrypted.
            contentType = HEADER_COMPRESSED_ENCRYPT
        } catch (th: Throwable) {
            exceptionMessage = ENCRYPTION_FAILED
            th.message?.let { exceptionMessage += ":\n${"\t"}$it" }
        }
        return this
    }

    private fun debugCompressionLog(src: ByteArray, dst: ByteArray) {
    }

    companion object {
        const val HEADER_COMPRESSED_ZSTD = "application/zstd"
        const val HEADER_COMPRESSED_ENCRYPT = "application/json"
        const val HEADER_UNCOMPRESSED = "application/json"
        const val COMPRESSION_FAILED = "Failed to compress JSON object"
        const val COMPRESSION_LEVEL = 4
        const val ENCRYPTION_FAILED = "Failed to encrypt JSON object"
    }
}
