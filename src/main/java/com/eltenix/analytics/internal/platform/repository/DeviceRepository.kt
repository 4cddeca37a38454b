/*
 * Collects device facts for analytics by forwarding most calls to AndroidConstants,
 * AndroidContextAPI or ElteNixUdid and deriving a few values locally. The local work is the screen
 * maths: getScreenInches turns the window pixel size and per-axis DPI into a diagonal in inches,
 * and getDeviceType falls back to that diagonal when no hardware check matches.
 * getScreenResolution and getScreenDPI reshape raw metrics into report-ready forms.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.android.AndroidConstants
import com.eltenix.analytics.internal.platform.repository.android.AndroidContextAPI
import com.eltenix.analytics.internal.platform.repository.android.Resolution
import com.eltenix.analytics.internal.platform.repository.utils.ElteNixUdid
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sqrt

internal class DeviceRepository(
    private val androidConstants: AndroidConstants,
    private val androidContextAPI: AndroidContextAPI,
    private val elteNixUdid: ElteNixUdid
) : IDeviceRepository {

    companion object {
        private const val DEFAULT_DENSITY = 160f
        private const val ANDROID_OS_KEY = "Android"
    }

    /**
     * Detects if the device is rooted or not
     */
    override fun isRooted(): Boolean {
        return androidConstants.isRooted()
    }

    /**
     * Get deviceVersionKey
     */
    override fun getDeviceVersionKey(): String {
        return androidConstants.getDeviceVersionKey()
    }

    /**
     * Device OS key
     */
    override fun getOsKey(): String {
        return ANDROID_OS_KEY
    }

    /**
     * Get UserAgent
     */
    override fun getUserAgent(): String {
        return androidContextAPI.getUserAgent()
    }

    /**
     * Get device android id
     */
    override fun getAndroidId(): String {
        return androidContextAPI.getAndroidId()
    }

    /**
     * Device manufacturer
     */
    override fun getManufacturer(): String {
        return androidConstants.getManufacturer()
    }

    /**
     * Get eltenix generated device udid
     */
    override fun getEltenixUDID(): String {
        return elteNixUdid.getCustomUDID()
    }

    /**
     * Get device type
     */
    override fun getDeviceType(): Int {
        // The first matching check wins, so a device with a hinge-angle sensor is reported as
        // PHONE even if it would also pass the TV check.
        val deviceType = when {
            //Simulator
            androidContextAPI.isSimulator() -> DeviceType.SIMULATOR
            //Watch
            androidContextAPI.isWatch() -> DeviceType.WATCH
            //Phone
            androidContextAPI.hasSensorHingeAngle() -> DeviceType.PHONE
            //TV
            androidContextAPI.isTV() -> DeviceType.TV
            //Other check by screen inches
            else -> deviceByScreen()
        }
        return deviceType.type
    }

    /**
     * Maps the diagonal to a type: exactly 0.0 gives UNKNOWN, (0, 2] WATCH, (2, 7] PHONE and (7,
     * 20] TABLET. Any other value, including anything above 20, falls to TV. For example, 5.01
     * inches gives PHONE.
     */
    private fun deviceByScreen(): DeviceType {
        val screen = getScreenInches()
        return when {
            screen == 0.0 -> DeviceType.UNKNOWN
            screen > 0.0 && screen <= 2.0 -> DeviceType.WATCH
            screen > 2.0 && screen <= 7.0 -> DeviceType.PHONE
            screen > 7.0 && screen <= 20.0 -> DeviceType.TABLET
            else -> DeviceType.TV
        }
    }

    /**
     * Device language
     */
    override fun getLanguage(): String {
        return androidContextAPI.getLocale()
    }

    /**
     * Device model
     */
    override fun getModel(): String {
        return androidConstants.getModel()
    }

    /**
     * Screen resolution,
     * 3840x2160
     */
    override fun getScreenResolution(): String {
        val rawSize = androidContextAPI.getWindowServiceScreenResolution()
        // Puts the longer side first so the string does not depend on orientation: a raw 1080x2340
        // becomes "2340x1080".
        val size = Resolution(max(rawSize.x, rawSize.y), min(rawSize.x, rawSize.y))
        return "${size.x}x${size.y}"
    }

    /**
     * Screen size,
     * 4.97
     */
    override fun getScreenInches(): Double {
        // Each axis is divided by its own DPI before taking the diagonal. For example, 1080x1920
        // at 440 DPI on both axes gives 2.4545 and 4.3636 inches, whose diagonal of about 5.0066
        // rounds to 5.01.
        val rawSize = androidContextAPI.getWindowServiceScreenResolution()
        val widthInches = rawSize.x / androidContextAPI.getMetricsXDPI()
        val heightInches = rawSize.y / androidContextAPI.getMetricsYDPI()
        return sqrt(widthInches.pow(2) + heightInches.pow(2))
            .round(2)
    }

    /**
     * Device ODIN
     */
    override fun getODIN(): String {
        return androidContextAPI.getODIN()
    }

    /**
     * MAC address
     */
    override fun getMacAddress(): String {
        return androidContextAPI.getMacAddress()
    }

    override fun getTimezoneOffset(): Int {
        return androidConstants.getTimezoneOffset()
    }

    /**
     * User device screen DPI
     */
    override fun getScreenDPI(): Int {
        // Scales the density factor by 160. For example, a density of 2.75 gives 440.
        return (DEFAULT_DENSITY * androidContextAPI.getMetricsDensity()).toInt()
    }

    /**
     * round double value with scale
     */
    private fun Double.round(scale: Int): Double {
        // A scale of 2 gives a multiplier of 100, so 5.00661 becomes 500.661, then 501, then 5.01.
        val multiplier = 10.0.pow(scale).toLong().toDouble()
        return (this * multiplier).roundToLong() / multiplier
    }
}
