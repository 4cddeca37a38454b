/*
 * The host application's version and package, the SDK's version, install source and platform
 * engine.
 */
package com.eltenix.analytics.internal.platform.repository

internal interface IApplicationRepository {
    fun getVersionName(): String
    fun getVersionCode(): Long
    fun getSdkVersionName(): String
    fun getSdkVersionCode(): Long
    fun getPackageName(): String
    fun getInstallSourceLocation(): String
    fun getPlatformEngine(): String
}
