package com.eltenix.analytics.internal.modues.observers;

import B1.ResultCallback;

/**
 * Holds one ResultCallback for backend identifier updates, readable and replaceable through this
 * getter and setter.
 */
public interface ILogicBroadcaster {
    ResultCallback getOnBackendIdentifiersUpdate();
    void setOnBackendIdentifiersUpdate(ResultCallback onBackendIdentifiersUpdate);

    void forceUpdate();
}
