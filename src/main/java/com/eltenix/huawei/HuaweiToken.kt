package com.eltenix.huawei

/**
 * Huawei's advertising id; exception is set, and tokenId null, when it could not be read.
 */
data class HuaweiToken(val tokenId: String?, val isLimitAdTrackingEnabled: Boolean, val exception: Exception?)
