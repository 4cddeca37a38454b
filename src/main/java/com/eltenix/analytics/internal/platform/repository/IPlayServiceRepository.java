/*
 * Starts and stops the install referrer connection, and each call takes its own listener type to
 * receive the outcome.
 */
package com.eltenix.analytics.internal.platform.repository;

import com.eltenix.analytics.internal.platform.repository.playservice.IInstallReferrerStartConnectionListener;
import com.eltenix.analytics.internal.platform.repository.playservice.IInstallReferrerStopConnectionListener;

public interface IPlayServiceRepository {
    void stopInstallReferrerConnection(IInstallReferrerStopConnectionListener listener);
    void startInstallReferrerConnection(IInstallReferrerStartConnectionListener listener);
}
