/*
 * Checks what ApplicationGateway reads from the device, the package and the install referrer.
 * Robolectric's shadows supply the device and package data. A stubbed InstallReferrerClient
 * supplies the referrer: its static fields storeReferrerDetails and startConnectionFailure choose
 * whether the connection yields details or throws. Those fields and the default time zone are
 * process-wide, so tearDown restores them after each test.
 */
package com.eltenix.analytics.internal.platform

import android.app.Application
import android.content.pm.PackageManager
import android.os.DeadObjectException
import android.provider.Settings
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails
import com.eltenix.analytics.internal.platform.gateway.ApplicationGateway
import com.eltenix.analytics.internal.platform.repository.playservice.IReferrerStateListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerState
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class PlatformTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    private val defaultTimeZone = TimeZone.getDefault()

    @After
    fun tearDown() {
        TimeZone.setDefault(defaultTimeZone)
        InstallReferrerClient.storeReferrerDetails = null
        InstallReferrerClient.startConnectionFailure = null
    }

    /**
     * The list is read as soon as getInstallReferrer returns, so only states the listener got
     * before that point are counted.
     */
    private fun referrerStates(): List<ReferrerState> {
        val states = mutableListOf<ReferrerState>()
        ApplicationGateway(context).getInstallReferrer(object : IReferrerStateListener {
            override fun onReferrerState(referrerState: ReferrerState) { states += referrerState }
            override fun onReferrerStateClose(referrerState: ReferrerState) { states += referrerState }
        })
        return states
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun deviceConstantsAndResolutionAreComputedFromTheDevice() {
        ShadowBuild.setManufacturer("Google")
        ShadowBuild.setModel("Pixel 7")
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"))
        // Sets the ANDROID_ID that getDeviceConstants reports as androidId.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "abc")
        val gateway = ApplicationGateway(context)

        // 411 x 891 dp at 3x: 1233 x 2673 px at 480 dpi, a 6.13 inch phone.
        assertEquals(DeviceResolution(480, "2673x1233", 6.13), gateway.getDeviceResolution())
        val constants = gateway.getDeviceConstants()
        // timezoneOffset is in seconds: GMT+03:00 gives 3 × 3600 = 10800. Device type 1 is the
        // value with no leanback feature declared.
        assertEquals(
            listOf("15", "Android", "Google", "Pixel 7", 10800, 1, "abc", "a9993e364706816aba3e25717850c26c9cd0d89d"),
            with(constants) {
                listOf(deviceVersionKey, osKey, manufacturer, model, timezoneOffset, deviceType, androidId, odin)
            }
        )

        // Declaring the leanback feature switches the reported device type from 1 to 3.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        assertEquals(3, gateway.getDeviceConstants().deviceType)
    }

    @Test
    fun applicationDataComesFromThePackage() {
        val packageManager = shadowOf(context.packageManager)
        // The package info is changed in place, so the gateway reads the new version name and
        // code.
        packageManager.getInternalMutablePackageInfo(context.packageName).apply {
            versionName = "2.4.1"
            longVersionCode = 241
        }
        // The same installer is given as both the initiating and the installing package; the
        // expected ApplicationData carries it once.
        packageManager.setInstallSourceInfo(context.packageName, "com.android.vending", "com.android.vending")

        assertEquals(
            ApplicationData("2.4.1", 241, "1.0.0", 1, context.packageName, "com.android.vending", "native"),
            ApplicationGateway(context).getApplicationData()
        )
    }

    @Test
    fun installReferrerReachesTheListenerAndTheConnectionCloses() {
        // The stub returns these details from the next connection.
        InstallReferrerClient.storeReferrerDetails = ReferrerDetails("utm_source=google", 1_700_000_000, 1_700_000_100, true)

        // The two timestamps appear in InstallReferrerData in the reverse order of the
        // ReferrerDetails arguments.
        val referrer = InstallReferrerState.InstallReferrerData("utm_source=google", true, 1_700_000_100, 1_700_000_000)
        // A successful read is followed by Closed, so the connection is closed after the details
        // are handed on.
        assertEquals(listOf(ReferrerState.Received(referrer), ReferrerState.Closed), referrerStates())
    }

    @Test
    fun aThrowingConnectionIsReportedAsItsState() {
        // Each exception thrown when the connection starts is turned into a state, not propagated.
        // IllegalStateException maps to FeatureNotSupported, and each case still ends with Closed.
        mapOf(
            DeadObjectException() to InstallReferrerState.DeadObjectException,
            SecurityException() to InstallReferrerState.SecurityException,
            IllegalStateException() to InstallReferrerState.FeatureNotSupported
        ).forEach { (failure, state) ->
            InstallReferrerClient.startConnectionFailure = failure
            assertEquals(listOf(ReferrerState.Received(state), ReferrerState.Closed), referrerStates())
        }
    }
}
