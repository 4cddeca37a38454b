package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.android.AndroidApplication

/**
 * Thin adapter that reads every value from AndroidApplication on each call and caches nothing
 * here.
 */
internal class ApplicationRepository(private val androidApplication: AndroidApplication) : IApplicationRepository {

    /**
     * Get application version name
     */
    override fun getVersionName(): String {
        return androidApplication.getVersionName()
    }

    /**
     * Get application version code
     */
    override fun getVersionCode(): Long {
        return androidApplication.getVersionCode()
    }

    /**
     * Get sdk version name
     */
    override fun getSdkVersionName(): String {
        return androidApplication.getSdkVersionName()
    }

    /**
     * Get sdk version code
     */
    override fun getSdkVersionCode(): Long {
        return androidApplication.getSdkVersionCode()
    }

    /**
     * Get application package name
     */
    override fun getPackageName(): String {
        return androidApplication.getPackageName()
    }

    /**
     * Get application install source location
     */
    override fun getInstallSourceLocation(): String {
        // Passes through whatever getInstallSource returns, unchanged.
        return androidApplication.getInstallSource()
    }

    /**
     * Get used platform engine
     */
    override fun getPlatformEngine(): String {
        return androidApplication.getPlatformEngine()
    }
}
