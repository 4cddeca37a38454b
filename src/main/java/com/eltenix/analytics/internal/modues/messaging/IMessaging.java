package com.eltenix.analytics.internal.modues.messaging;

public interface IMessaging {
    /**
     * The enabled flag is passed together with every token.
     */
    void pushToken(String token, boolean enabled);

    /**
     * pushId is a long and type an int in both push calls; only pushOpened also carries an
     * actionId.
     */
    void pushReceive(long pushId, int type);

    void pushOpened(long pushId, int type, String actionId);
}
