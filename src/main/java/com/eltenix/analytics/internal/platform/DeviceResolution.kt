package com.eltenix.analytics.internal.platform

/**
 * The screen: dpi, "longer x shorter" side in pixels, and diagonal in inches.
 */
data class DeviceResolution(val screenDPI: Int, val screenResolution: String, val screenInches: Double)
