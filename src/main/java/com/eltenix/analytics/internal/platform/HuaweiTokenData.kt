package com.eltenix.analytics.internal.platform

/**
 * Huawei's advertising id; exception is set, and tokenId null, when it could not be read.
 */
data class HuaweiTokenData(val tokenId: String?, val isLimitAdTrackingEnabled: Boolean, val exception: Exception?)
