/*
 * Gives a request's content, its headers plain and in base64, and its pretty JSON.
 */
package com.eltenix.analytics.internal.backend.repository.contentbuilder

interface IRequestContent {
    val base64Headers: Map<String, String>
    fun getContent(): IContentData
    fun isEmpty(): Boolean
    val prettyJson: String
    val header: Map<String, String>
}
