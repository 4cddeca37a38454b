/*
 * Registers ILogicBroadcaster instances and identifier listeners, and holds an initialization
 * callback that takes no arguments, next to a separate finishInitialization call.
 */
package com.eltenix.analytics.internal.modues.observers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.eltenix.analytics.external.analytics.DTDIdentifiersListener;

public interface IAnalyticsObserver {
    void addLogicReceiver(ILogicBroadcaster logic);
    void setInitializationCallBack(Function0<Unit> initializationCallBack);
    void finishInitialization();
    void addIdentifiersListener(DTDIdentifiersListener listener);
}
