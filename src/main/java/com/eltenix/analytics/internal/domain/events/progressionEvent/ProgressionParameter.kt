/*
 * Outcome of a progression; ProgressionEvent leaves its null fields out of the JSON.
 */
package com.eltenix.analytics.internal.domain.events.progressionEvent

internal data class ProgressionParameter(
    val successfulCompletion: Boolean,
    val duration: Int?,
    val difficulty: Int?,
    val source: String?
)
