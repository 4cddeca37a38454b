/*
 * Receives referrer client outcomes; only a successful setup carries data, and the other five
 * callbacks report a failure or a connection change with no arguments.
 */
package com.eltenix.analytics.internal.platform.repository.playservice;

public interface IReferrerClientListener {
    void onReferrerSetup(String referrerUrl, boolean instantExperienceAppPresent, long installBeginTimestampSeconds, long referrerClickTimestampSeconds);

    void onReferrerFeatureNotSupported();

    void onReferrerServiceUnavailable();

    void onReferrerSetupFail();

    void onReferrerServiceDisconnected();

    void onReferrerServiceConnectionClosed();
}
