/*
 * Holds progression start parameters; clone copies both nullable fields unchanged.
 */
package com.eltenix.analytics.external.analytics

data class DTDStartProgressionEventParameters(var source: String?, var difficulty: Int?) {
    fun clone(): DTDStartProgressionEventParameters = copy()
}
