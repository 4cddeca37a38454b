/*
 * Combines the IAnalytics event calls with the ILogicBroadcaster identifier callback, and adds
 * applying a configuration, an SDK start attempt and callback preparation.
 */
package com.eltenix.analytics.internal.modues.analytics;

import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration;
import com.eltenix.analytics.internal.modues.observers.ILogicBroadcaster;

public interface IAnalyticLogic extends IAnalytics, ILogicBroadcaster {
    void applyAnalyticsConfiguration(DTDAnalyticsConfiguration conf);
    void tryStartSDK();
    void prepareCallBacks();
}
