package com.eltenix.analytics.internal.platform.repository.android

/**
 * A screen size in pixels.
 */
internal data class Resolution(val x: Int, val y: Int)
