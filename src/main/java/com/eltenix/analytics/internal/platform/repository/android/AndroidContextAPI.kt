/*
 * Reads device values through the context: user agent, ids, device-kind checks, locale, network
 * address and display metrics. Where the system gives null or throws, the user agent, android id
 * and MAC address become empty strings.
 */
package com.eltenix.analytics.internal.platform.repository.android

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import android.webkit.WebSettings
import com.eltenix.analytics.internal.logger.Logger
import java.net.NetworkInterface
import java.security.MessageDigest
import java.util.Locale

/**
 * Device values read through the application's context.
 */
internal class AndroidContextAPI(private val context: Context) {

    /**
     * The web views' user agent, or the http.agent property where WebView cannot be loaded.
     */
    fun getUserAgent(): String = try {
        // Throws where WebView cannot be loaded, so the catch falls back to the JVM's http.agent
        // property, then to empty.
        WebSettings.getDefaultUserAgent(context)
    } catch (e: Exception) {
        Logger.debug("WebView user agent unavailable", e)
        System.getProperty("http.agent") ?: ""
    }

    /**
     * Settings can answer null; the empty string then is also what getODIN hashes.
     */
    fun getAndroidId(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Any one match of these build-string checks counts as a simulator.
     */
    fun isSimulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.PRODUCT.startsWith("sdk")

    fun isWatch(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH)

    /**
     * Foldables report the angle of their hinge.
     */
    fun hasSensorHingeAngle(): Boolean {
        // TYPE_HINGE_ANGLE exists only from API 30, so older systems are reported as having no
        // hinge.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        return sensorManager?.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE) != null
    }

    fun isTV(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    /**
     * Only the language code, such as "en" for en_US.
     */
    fun getLocale(): String = Locale.getDefault().language

    /**
     * ODIN-1: the SHA-1 of the android id, in lowercase hex.
     */
    fun getODIN(): String = MessageDigest.getInstance("SHA-1")
        .digest(getAndroidId().toByteArray())
        .joinToString("") { "%02x".format(it) }

    /**
     * The Wi-Fi interface's hardware address; empty where the system hides it.
     */
    fun getMacAddress(): String = try {
        // A missing interface or address, or any thrown exception, gives empty; otherwise each
        // byte becomes two uppercase hex digits, so bytes 0x0A, 0x1B read "0A:1B".
        NetworkInterface.getByName("wlan0")?.hardwareAddress?.joinToString(":") { "%02X".format(it) } ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * The whole display in pixels, system bars included.
     */
    @Suppress("DEPRECATION")
    fun getWindowServiceScreenResolution(): Resolution {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // From API 30 the maximum window bounds give the full display; older systems use
        // getRealSize instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = windowManager.maximumWindowMetrics.bounds
            // Width then height as the system reports them, not sorted by length.
            return Resolution(bounds.width(), bounds.height())
        }
        val size = Point()
        windowManager.defaultDisplay.getRealSize(size)
        return Resolution(size.x, size.y)
    }

    fun getMetricsXDPI(): Double = context.resources.displayMetrics.xdpi.toDouble()

    fun getMetricsYDPI(): Double = context.resources.displayMetrics.ydpi.toDouble()

    /**
     * The scale from dp to pixels, dpi divided by 160: 2.0 on a 320 dpi screen.
     */
    fun getMetricsDensity(): Float = context.resources.displayMetrics.density
}
