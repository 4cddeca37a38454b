package com.eltenix.analytics.internal.domain.events

/**
 * Either the install referrer as the store hands it (encryptedSource), or the UTM values the app
 * reports (source, campaign, content, medium, term).
 */
internal data class Referral(
    val sessionId: Long,
    val source: String?,
    val encryptedSource: String? = null,
    val campaign: String? = null,
    val content: String? = null,
    val medium: String? = null,
    val term: String? = null
) : IEncodable {
    override val code: String = "rf"
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = eventJson(code, timestamp) {
        put("sessionId", sessionId)
        putOpt("source", source)
        putOpt("encryptedSource", encryptedSource)
        putOpt("campaign", campaign)
        putOpt("content", content)
        putOpt("medium", medium)
        putOpt("term", term)
    }
}
