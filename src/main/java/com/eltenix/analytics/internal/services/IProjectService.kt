/*
 * Declares the project's stored settings, the applied backend configuration and the device data
 * read from the platform.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import org.json.JSONObject

/**
 * The project row of this application key, the applied backend configuration and the device's data.
 */
internal interface IProjectService {
    val applicationKey: String
    val projectId: Long
    val config: BackendConfig
    /**
     * Writing either of these two persists the value to the project row.
     */
    var trackingAvailable: Boolean
    var isRefererSent: Boolean
    val numberOfCurrencies: Int
    val isUserCounting: Boolean
    val sdkVersion: String
    val deviceConstants: DeviceConstants
    val deviceResolution: DeviceResolution
    val advertisingId: AdvertisingIdResult?
    val deviceIdentifiers: DeviceIdentifiers
    val deviceOwner: DTDPlatformOwner

    fun applyConfig(config: BackendConfig)
    /**
     * True when the last applyConfig switched user counting from on to off.
     */
    fun checkIfNeedRemoveUsersData(): Boolean
    /**
     * Stored under this project's identifiers row, whatever row id the argument carries.
     */
    fun updateDeviceIdentifiers(identifiers: DeviceIdentifiers)
    /**
     * The callback runs only when a referrer string exists, and it runs on the incoming queue.
     */
    fun getReferrerData(callback: (referrer: String) -> Unit)
    fun updateValidator()
    fun paramsCount(): Int
    /**
     * SHA-256 hex of the active user's id, or of the device id for the default user.
     */
    fun getObfuscatedAccountId(): String
    /**
     * Keeps the input order and only the first purchase of each orderId. Purchases without an
     * orderId are all kept.
     */
    fun gerActualPurchaseList(purchases: List<JSONObject>): List<JSONObject>
}
