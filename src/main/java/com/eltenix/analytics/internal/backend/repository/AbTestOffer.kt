package com.eltenix.analytics.internal.backend.repository

/**
 * The experiments the backend offers, under the version of its A/B test settings.
 */
internal data class AbTestOffer(val version: Int, val experiments: List<Experiment>) {
    /**
     * parameters are the remote config keys the experiment changes; conditions is the JSON object
     * text of who may join it.
     */
    data class Experiment(
        val id: Long,
        val creationDate: Long?,
        val updateDate: Long?,
        val completionDate: Long?,
        val isTesting: Boolean,
        val parameters: List<String>,
        val conditions: String,
    )
}
