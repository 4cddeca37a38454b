/*
 * Adds to the IMessaging push calls an initialize step that takes another IMessaging.
 */
package com.eltenix.analytics.internal.modues.messaging;

public interface IMessagingProxy extends IMessaging {
    void initialize(IMessaging messaging);
}
