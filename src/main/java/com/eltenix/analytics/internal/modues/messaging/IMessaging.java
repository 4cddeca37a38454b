package com.eltenix.analytics.internal.modues.messaging;

public interface IMessaging {
    /**
     * The enabled flag is passed together with every token.
     */
    void pushToken(String token, boolean enabled);

    /**
     * timestamp is a long and pushId an int in both push calls; only pushOpened also carries a
     * button.
     */
    void pushReceive(long timestamp, int pushId);

    void pushOpened(long timestamp, int pushId, String button);
}
