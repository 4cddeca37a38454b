package com.eltenix.analytics.internal.platform.repository.utils

import android.os.Build
import java.util.UUID

/**
 * A device udid derived from the build's hardware properties: the same on every call and every
 * install on one device model, and needing no permission or storage.
 */
internal class ElteNixUdid {
    fun getCustomUDID(): String {
        val buildKey = listOf(
            Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT
        ).joinToString("/")
        return UUID.nameUUIDFromBytes(buildKey.toByteArray()).toString()
    }
}
