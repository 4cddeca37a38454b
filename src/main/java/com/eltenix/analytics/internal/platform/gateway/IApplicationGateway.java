/*
 * Gives access to platform data: application data, screen resolution, device constants, and the
 * Google and Huawei advertising results, each of which is returned directly.
 */
package com.eltenix.analytics.internal.platform.gateway;

import com.eltenix.analytics.internal.platform.ApplicationData;
import com.eltenix.analytics.internal.platform.DeviceConstants;
import com.eltenix.analytics.internal.platform.DeviceResolution;
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult;
import com.eltenix.analytics.internal.platform.HuaweiTokenData;
import com.eltenix.analytics.internal.platform.repository.playservice.IReferrerStateListener;

public interface IApplicationGateway {

    /**
     * Unlike the other getters, the install referrer result comes back through the given listener
     * instead of as a return value.
     */
    void getInstallReferrer(IReferrerStateListener referrerStateListener);

    ApplicationData getApplicationData();

    DeviceResolution getDeviceResolution();

    DeviceConstants getDeviceConstants();

    GoogleAdvertisingIdResult getGoogleAdvertisingIdResult();

    /**
     * The Huawei getter returns HuaweiTokenData, while the Google getter returns an advertising id
     * result type.
     */
    HuaweiTokenData getHuaweiAdvertisingIdResult();

}
