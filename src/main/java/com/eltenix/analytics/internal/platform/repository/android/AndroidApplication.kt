package com.eltenix.analytics.internal.platform.repository.android

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

/**
 * The host application's package, read from the PackageManager on each call.
 */
internal class AndroidApplication(private val context: Context) {

    companion object {
        private const val SDK_VERSION_NAME = "1.0.0"
        private const val SDK_VERSION_CODE = 1L
        // The SDK is called from the app's own Android code, not through a game engine's plugin.
        private const val PLATFORM_ENGINE = "native"
    }

    private val packageInfo: PackageInfo
        get() = context.packageManager.getPackageInfo(context.packageName, 0)

    fun getVersionName(): String = packageInfo.versionName ?: ""

    @Suppress("DEPRECATION")
    fun getVersionCode(): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode
        else packageInfo.versionCode.toLong()

    fun getSdkVersionName(): String = SDK_VERSION_NAME

    fun getSdkVersionCode(): Long = SDK_VERSION_CODE

    fun getPackageName(): String = context.packageName

    /**
     * The package of the store that installed the app; empty when it was not installed by one.
     */
    @Suppress("DEPRECATION")
    fun getInstallSource(): String {
        val packageManager = context.packageManager
        val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            packageManager.getInstallerPackageName(context.packageName)
        }
        return installer ?: ""
    }

    fun getPlatformEngine(): String = PLATFORM_ENGINE
}
