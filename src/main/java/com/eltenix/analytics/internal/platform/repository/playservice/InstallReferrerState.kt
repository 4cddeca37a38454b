/*
 * Models the result of an install referrer lookup as a sealed set, so a `when` over it can be
 * exhaustive: one case carries the referrer data and the rest mark distinct failures.
 */
package com.eltenix.analytics.internal.platform.repository.playservice

sealed class InstallReferrerState {
    data class InstallReferrerData(
        val installReferrer: String,
        val googlePlayInstantParam: Boolean,
        val installBeginTimeStampSeconds: Long,
        val referrerClickTimestampSeconds: Long,
    ) : InstallReferrerState()
    /**
     * Failure cases carry no data, so each is a single shared object.
     */
    object ReceiveStateFail : InstallReferrerState()
    object FeatureNotSupported : InstallReferrerState()
    object ServiceUnavailable : InstallReferrerState()
    object SecurityException : InstallReferrerState()
    object NoInstallReferrerImplementation : InstallReferrerState()
    object DeadObjectException : InstallReferrerState()
}
