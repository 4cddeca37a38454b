/*
 * Receives a ReferrerState both when it updates and when the referrer connection closes.
 */
package com.eltenix.analytics.internal.platform.repository.playservice;

public interface IReferrerStateListener {
    void onReferrerState(ReferrerState referrerState);

    void onReferrerStateClose(ReferrerState referrerState);
}
