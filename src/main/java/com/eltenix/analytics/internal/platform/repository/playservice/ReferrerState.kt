package com.eltenix.analytics.internal.platform.repository.playservice

/**
 * What an install-referrer connection reports to an IReferrerStateListener: onReferrerState gets
 * Received, onReferrerStateClose one of the others.
 */
sealed class ReferrerState {
    /** The connection's answer: the referrer details, or why there are none. */
    data class Received(val installReferrerState: InstallReferrerState) : ReferrerState()
    /** The connection was ended. */
    object Closed : ReferrerState()
    /** The referrer service went away before answering. */
    object Disconnected : ReferrerState()
    /** The install-referrer client's classes are missing from the app. */
    object NoDefinition : ReferrerState()
    /** Ending failed: the client to end was gone. */
    object NotExist : ReferrerState()
}
