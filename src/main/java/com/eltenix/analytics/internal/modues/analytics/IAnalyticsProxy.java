package com.eltenix.analytics.internal.modues.analytics;

import B1.ResultCallback;

import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository;

/**
 * Extends IAnalytics, so a proxy must accept every analytics call in addition to the URL settings
 * below.
 */
public interface IAnalyticsProxy extends IAnalytics {
    void getProxyUrl(ResultCallback result);
    void setProxyUrl(String url);
    void getCustomUrl(ResultCallback result);
    void setCustomUrl(String url);
    /**
     * Receives an IAnalytics instance together with the lifecycle repository.
     */
    void initialize(IAnalytics analytics, ILifecycleRepository lifecycle);
}
