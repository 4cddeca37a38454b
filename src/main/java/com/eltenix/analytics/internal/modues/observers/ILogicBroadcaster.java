package com.eltenix.analytics.internal.modues.observers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds one callback for backend identifier updates, readable and replaceable through this
 * getter and setter.
 */
public interface ILogicBroadcaster {
    Function1<Object, Unit> getOnBackendIdentifiersUpdate();
    void setOnBackendIdentifiersUpdate(Function1<Object, Unit> onBackendIdentifiersUpdate);

    void forceUpdate();
}
