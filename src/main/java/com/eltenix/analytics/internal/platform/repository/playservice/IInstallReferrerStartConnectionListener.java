/*
 * Receives the result of starting the install referrer connection: a finished setup with its
 * state, a disconnect, or no definition.
 */
package com.eltenix.analytics.internal.platform.repository.playservice;

public interface IInstallReferrerStartConnectionListener {
    void referrerSetupFinished(InstallReferrerState installReferrerState);

    void referrerServiceDisconnected();

    void referrerServiceNoDefinition();
}
