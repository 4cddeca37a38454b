package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.logger.Logger

/**
 * Checks calls against the exclusions of the applied configuration, which the project service
 * hands over through updateConfig.
 */
internal object Validator {
    @Volatile
    internal var config: BackendConfig = ConfigEntry.setDefaultConfiguration()
        private set

    fun updateConfig(config: BackendConfig) {
        this.config = config
    }

    /**
     * An event code whose exclusion list is empty is excluded whole; otherwise only the listed
     * values are.
     */
    fun isExcluded(code: String, value: Any?): Boolean {
        val excludedValues = config.exclusions[code] ?: return false
        val excluded = excludedValues.isEmpty() || (value != null && value.toString() in excludedValues)
        if (excluded) Logger.warning("The event [$code${value?.let { ": $it" } ?: ""}] is excluded by the configuration")
        return excluded
    }

    fun inInterval(method: String, argument: String, value: Int, min: Int, max: Int): Boolean {
        if (value in min..max) return true
        Logger.error("In the $method method: $argument [$value] is outside [$min, $max]")
        return false
    }
}
