/*
 * Extends IAnalytics with getters and setters for a proxy URL and a custom URL, where the getters
 * answer through a callback, plus an initialize step that takes an IAnalytics and a lifecycle
 * repository.
 */
package com.eltenix.analytics.internal.modues.analytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository;

public interface IAnalyticsProxy extends IAnalytics {
    void getProxyUrl(Function1<Object, Unit> result);
    void setProxyUrl(String url);
    void getCustomUrl(Function1<Object, Unit> result);
    void setCustomUrl(String url);
    void initialize(IAnalytics analytics, ILifecycleRepository lifecycle);
}
