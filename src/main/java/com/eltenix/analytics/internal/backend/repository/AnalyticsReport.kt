package com.eltenix.analytics.internal.backend.repository

/**
 * Whether the backend took a report; one that was not delivered stays to be sent again.
 */
internal data class AnalyticsReport(val delivered: Boolean)
