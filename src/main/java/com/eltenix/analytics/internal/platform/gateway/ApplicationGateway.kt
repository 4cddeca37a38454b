/*
 * Collects the platform's data: each getter reads one repository and packs its answers into
 * ApplicationData, DeviceResolution or DeviceConstants, or passes an advertising-id result on
 * unchanged. The install referrer instead answers through the caller's listener, opening and then
 * ending a play service connection.
 */
package com.eltenix.analytics.internal.platform.gateway

import android.content.Context
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult
import com.eltenix.analytics.internal.platform.HuaweiTokenData
import com.eltenix.analytics.internal.platform.repository.RepositoryDI
import com.eltenix.analytics.internal.platform.repository.playservice.IInstallReferrerStartConnectionListener
import com.eltenix.analytics.internal.platform.repository.playservice.IInstallReferrerStopConnectionListener
import com.eltenix.analytics.internal.platform.repository.playservice.IReferrerStateListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerState
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerState

/**
 * The platform's data, read through RepositoryDI's repositories.
 */
internal class ApplicationGateway(context: Context) : IApplicationGateway {

    private val repositoryDI = RepositoryDI(context)

    /**
     * The connection's answer goes to onReferrerState; the connection is then ended and how that
     * went goes to onReferrerStateClose.
     */
    override fun getInstallReferrer(referrerStateListener: IReferrerStateListener) {
        // Held in a local so the stop call inside the setup callback goes to the repository that
        // opened the connection.
        val playServiceRepository = repositoryDI.playServiceRepository
        // Made before connecting; it turns each outcome of ending the connection into a
        // ReferrerState for onReferrerStateClose.
        val stopListener = object : IInstallReferrerStopConnectionListener {
            override fun referrerConnectionClosed() = referrerStateListener.onReferrerStateClose(ReferrerState.Closed)
            override fun referrerServiceNoDefinition() = referrerStateListener.onReferrerStateClose(ReferrerState.NoDefinition)
            override fun referrerObjectNotExist() = referrerStateListener.onReferrerStateClose(ReferrerState.NotExist)
        }
        playServiceRepository.startInstallReferrerConnection(object : IInstallReferrerStartConnectionListener {
            override fun referrerSetupFinished(installReferrerState: InstallReferrerState) {
                // The answer is delivered before the connection is ended, so the listener sees
                // Received before any state the stop reports.
                referrerStateListener.onReferrerState(ReferrerState.Received(installReferrerState))
                playServiceRepository.stopInstallReferrerConnection(stopListener)
            }

            // A disconnect or missing service during setup goes straight to onReferrerStateClose,
            // and no stop is requested.
            override fun referrerServiceDisconnected() = referrerStateListener.onReferrerStateClose(ReferrerState.Disconnected)
            override fun referrerServiceNoDefinition() = referrerStateListener.onReferrerStateClose(ReferrerState.NoDefinition)
        })
    }

    /**
     * Arguments are positional and several share a type, so their order must match
     * ApplicationData's; the install source location fills installSource.
     */
    override fun getApplicationData(): ApplicationData = with(repositoryDI.applicationRepository) {
        ApplicationData(
            getVersionName(), getVersionCode(), getSdkVersionName(), getSdkVersionCode(),
            getPackageName(), getInstallSourceLocation(), getPlatformEngine()
        )
    }

    override fun getDeviceResolution(): DeviceResolution = with(repositoryDI.deviceRepository) {
        DeviceResolution(getScreenDPI(), getScreenResolution(), getScreenInches())
    }

    /**
     * Ten positional values in DeviceConstants' order; swapping two Strings or Ints would still
     * compile.
     */
    override fun getDeviceConstants(): DeviceConstants = with(repositoryDI.deviceRepository) {
        DeviceConstants(
            getDeviceVersionKey(), getOsKey(), getManufacturer(), getModel(), getTimezoneOffset(), isRooted(),
            getUserAgent(), getDeviceType(), getAndroidId(), getODIN()
        )
    }

    /**
     * Returned as is, so callers must handle both AdvertisingId and ExceptionData.
     */
    override fun getGoogleAdvertisingIdResult(): GoogleAdvertisingIdResult =
        repositoryDI.googleApiRepository.getAdvertisingId()

    /**
     * When the id cannot be read, tokenId is null and exception is set.
     */
    override fun getHuaweiAdvertisingIdResult(): HuaweiTokenData = repositoryDI.huaweiApiRepository.getTokenData()
}
