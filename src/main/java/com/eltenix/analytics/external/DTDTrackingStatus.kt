/*
 * Whether tracking is turned on or off for the app.
 */
package com.eltenix.analytics.external

enum class DTDTrackingStatus { Enable, Disable }
