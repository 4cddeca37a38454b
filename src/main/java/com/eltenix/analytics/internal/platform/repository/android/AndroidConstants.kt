package com.eltenix.analytics.internal.platform.repository.android

import android.os.Build
import java.io.File
import java.util.TimeZone

/**
 * Values the device's build and settings fix, read without a context.
 */
internal class AndroidConstants {

    companion object {
        private val SU_PATHS = listOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/data/local/su",
            "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"
        )
    }

    /**
     * Rooted: a build signed with test keys, or an su binary in one of its usual places.
     */
    fun isRooted(): Boolean =
        Build.TAGS?.contains("test-keys") == true || SU_PATHS.any { File(it).exists() }

    fun getDeviceVersionKey(): String = Build.VERSION.RELEASE

    fun getManufacturer(): String = Build.MANUFACTURER

    fun getModel(): String = Build.MODEL

    /**
     * The default time zone's offset from UTC now, in seconds, daylight saving included.
     */
    fun getTimezoneOffset(): Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
}
