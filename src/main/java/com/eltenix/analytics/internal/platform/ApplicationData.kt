package com.eltenix.analytics.internal.platform

/**
 * The application as IApplicationRepository reports it.
 */
data class ApplicationData(
    val versionName: String,
    val versionCode: Long,
    val sdkVersionName: String,
    val sdkVersionCode: Long,
    val packageName: String,
    val installSource: String,
    val platformEngine: String
)
