/*
 * Declares the backend calls, each taking a URL and a BackendMessage and returning a typed result;
 * only sendAnalytics also takes a content string, and the two AB test calls return different
 * types.
 */
package com.eltenix.analytics.internal.backend.repository;

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse;
import com.eltenix.analytics.internal.backend.BackendConfig;

public interface IBackendRepository {
    BackendConfig requestConfig(String url, BackendMessage config);
    AnalyticsReport sendAnalytics(String url, BackendMessage config, String content);
    BackendUserData requestBackendUserData(String url, BackendMessage config);
    DTDVerifyResponse sendVerifyReceipt(String url, BackendMessage config);
    AbTestOffer requestABTestOffer(String url, BackendMessage config);
    RemoteConfigSealedClass requestABTestConfig(String url, BackendMessage config);
}
