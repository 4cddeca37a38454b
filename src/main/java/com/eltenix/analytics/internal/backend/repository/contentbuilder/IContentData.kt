package com.eltenix.analytics.internal.backend.repository.contentbuilder

/**
 * A request body and its content type; exceptionMessage is set once a step has failed.
 */
interface IContentData {
    val data: ByteArray
    val contentType: String
    val exceptionMessage: String?
    fun getCompressedContent(): IContentData
    fun getEncryptionContent(): IContentData
}
