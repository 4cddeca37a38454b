package com.eltenix.analytics.external.anticheat

/**
 * The answer to a receipt verification: Failed when the backend could not be asked or answered
 * nothing readable.
 */
enum class DTDVerifyResponse {
    Verified,
    NotVerified,
    Failed,
}
