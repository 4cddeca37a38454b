package com.eltenix.analytics.internal.domain.events

/**
 * An event as it is stored and sent: its code and its json.
 */
internal interface IEncodable {
    val code: String
    val json: String
}
