/*
 * The device's values, each behind its own call: build and OS keys, identifiers, root state, type,
 * screen metrics, language, network address and time zone offset.
 */
package com.eltenix.analytics.internal.platform.repository

internal interface IDeviceRepository {
    fun isRooted(): Boolean
    fun getDeviceVersionKey(): String
    fun getOsKey(): String
    fun getUserAgent(): String
    fun getAndroidId(): String
    fun getManufacturer(): String
    fun getEltenixUDID(): String
    fun getDeviceType(): Int
    fun getLanguage(): String
    fun getModel(): String
    fun getScreenResolution(): String
    fun getScreenInches(): Double
    fun getODIN(): String
    fun getMacAddress(): String
    fun getTimezoneOffset(): Int
    fun getScreenDPI(): Int
}
