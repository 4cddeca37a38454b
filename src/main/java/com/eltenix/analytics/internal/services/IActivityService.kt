package com.eltenix.analytics.internal.services

/**
 * The active user's session: its id, start and stop, and the time spent in it.
 */
internal interface IActivityService {
    val sessionId: Long?
    val isActive: Boolean
    val isValidSession: Boolean

    /** True when a new session begins; false when the previous one goes on. */
    fun startActivity(): Boolean

    /** The engagement seconds of the session part that ends, or null when none was active. */
    fun stopActivity(): Long?

    fun updateLastBackgroundTime()
}
