package com.eltenix.analytics.external.analytics

import com.eltenix.analytics.external.DTDTrackingStatus

/**
 * Settings the app applies at start; a null field leaves the current value as it is.
 */
class DTDAnalyticsConfiguration(
    var trackingAvailability: DTDTrackingStatus? = null,
    var currentLevel: Int? = null
)
