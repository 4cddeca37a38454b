package com.eltenix.analytics.internal.modues.observers;

import B1.InitializationCallback;

import com.eltenix.analytics.external.analytics.DTDIdentifiersListener;

/**
 * Logic receivers and identifier listeners are added one per call, and this interface offers no
 * way to remove them.
 */
public interface IAnalyticsObserver {
    void addLogicReceiver(ILogicBroadcaster logic);
    void setInitializationCallBack(InitializationCallback initializationCallBack);
    void finishInitialization();
    void addIdentifiersListener(DTDIdentifiersListener listener);
}
