/*
 * Turns JSON text into four of the result types IBackendRepository returns; none of its methods
 * yields an AnalyticsReport or a DTDVerifyResponse.
 */
package com.eltenix.analytics.internal.backend.repository;

import com.eltenix.analytics.internal.backend.BackendConfig;

public interface IJsonParser {
    BackendConfig parseConfig(String json);
    BackendUserData parseBackendUserData(String json);
    AbTestOffer parseAbTestOffer(String json);
    RemoteConfigSealedClass parseRemoteConfig(String json);
}
