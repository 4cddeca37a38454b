package com.eltenix.analytics.external.analytics

data class DTDFinishProgressionEventParameters(
    var successfulCompletion: Boolean,
    var duration: Int,
    var spent: Map<String, Long>?,
    var earned: Map<String, Long>?
) {
    /**
     * The maps are copied too, so a change the app makes after the call does not reach the event.
     */
    fun clone(): DTDFinishProgressionEventParameters = copy(spent = spent?.toMap(), earned = earned?.toMap())
}
