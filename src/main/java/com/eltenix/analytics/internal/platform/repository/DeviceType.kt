package com.eltenix.analytics.internal.platform.repository

/**
 * The device kinds, each with the number sent for it.
 */
internal enum class DeviceType(val type: Int) {
    UNKNOWN(0),
    PHONE(1),
    TABLET(2),
    TV(3),
    WATCH(4),
    SIMULATOR(5)
}
