package com.eltenix.analytics.internal.managers

/**
 * Whose services the device runs: the platform that answered for the advertising id.
 */
internal enum class DTDPlatformOwner {
    Google,
    Huawei,
    Other
}
