package com.eltenix.analytics.internal.platform.repository.playservice;

/**
 * How ending the referrer connection went: closed, or it could not be ended.
 */
public interface IInstallReferrerStopConnectionListener {
    void referrerConnectionClosed();

    void referrerServiceNoDefinition();

    void referrerObjectNotExist();
}
