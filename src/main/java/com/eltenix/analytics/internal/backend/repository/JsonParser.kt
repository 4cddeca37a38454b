/*
 * Turns the backend's JSON answers into the SDK's typed results. Each public method wraps its work
 * in parse, which catches any exception, logs it together with the raw text and yields null;
 * parseRemoteConfig turns that null into Failure. Required keys are read with get calls, which
 * throw when a key is absent. Optional ones use opt calls or longOrNull, which fall back instead.
 * The parser keeps no state between calls.
 */
package com.eltenix.analytics.internal.backend.repository

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_ACTIVITY_INTERVAL
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_ALIVE_INTERVAL
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_ALWAYS_REQUEST_BACKEND_IDS
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_CURRENCY_ACCRUAL_INTERVAL
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_EVENTS_COUNT_FOR_SENDING
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_EVENT_PARAMS_COUNT
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_EXCLUSIONS
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_NUMBER_OF_CURRENCIES
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_REQUEST_INTERVAL
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_RESTORE_HISTORY_VERSION
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_SESSION_TIMEOUT
import com.eltenix.analytics.internal.backend.BackendConfig.Companion.KEY_USER_COUNTING
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONArray
import org.json.JSONObject

/**
 * A string that is not the JSON expected is logged and gives null (Failure for the remote config).
 */
internal class JsonParser : IJsonParser {
    /**
     * Each setting keeps its BackendConfig default when its key is missing or cannot be converted;
     * e.g. {"requestInterval":30000} changes only requestInterval and leaves every other field at
     * its default.
     */
    override fun parseConfig(json: String): BackendConfig? = parse("configuration", json) {
        val o = JSONObject(json)
        val default = ConfigEntry.setDefaultConfiguration()
        // A missing exclusions object keeps the empty default. A present one needs an array under
        // every key, or getJSONArray throws and the whole configuration parses to null.
        BackendConfig(
            eventParamsCount = o.optInt(KEY_EVENT_PARAMS_COUNT, default.eventParamsCount),
            sessionTimeout = o.optLong(KEY_SESSION_TIMEOUT, default.sessionTimeout),
            aliveInterval = o.optLong(KEY_ALIVE_INTERVAL, default.aliveInterval),
            currencyAccrualInterval = o.optLong(KEY_CURRENCY_ACCRUAL_INTERVAL, default.currencyAccrualInterval),
            requestInterval = o.optLong(KEY_REQUEST_INTERVAL, default.requestInterval),
            activityInterval = o.optLong(KEY_ACTIVITY_INTERVAL, default.activityInterval),
            eventsCountForSending = o.optInt(KEY_EVENTS_COUNT_FOR_SENDING, default.eventsCountForSending),
            exclusions = o.optJSONObject(KEY_EXCLUSIONS)?.let { exclusions ->
                exclusions.keys().asSequence().associateWith { strings(exclusions.getJSONArray(it)) }
            } ?: default.exclusions,
            userCounting = o.optBoolean(KEY_USER_COUNTING, default.userCounting),
            numberOfCurrencies = o.optInt(KEY_NUMBER_OF_CURRENCIES, default.numberOfCurrencies),
            restoreHistoryVersion = o.optInt(KEY_RESTORE_HISTORY_VERSION, default.restoreHistoryVersion),
            alwaysRequestBackendIds = o.optBoolean(KEY_ALWAYS_REQUEST_BACKEND_IDS, default.alwaysRequestBackendIds),
        )
    }

    /**
     * All three ids are required, so one missing key gives null instead of a partial record.
     */
    override fun parseBackendUserData(json: String): BackendUserData? = parse("backend ids", json) {
        val o = JSONObject(json)
        BackendUserData(o.getLong("eltenixId"), o.getLong("crossPlatformEltenixId"), o.getLong("timestamp"))
    }

    override fun parseAbTestOffer(json: String): AbTestOffer? = parse("A/B test offer", json) {
        val o = JSONObject(json)
        val experiments = o.getJSONArray("experiments")
        // version and experiments are required. In each experiment, id and parameters are
        // required, the three dates may be absent or null, isTesting falls back to false, and a
        // missing conditions object becomes the text {}.
        AbTestOffer(o.getInt("version"), List(experiments.length()) { i ->
            val e = experiments.getJSONObject(i)
            AbTestOffer.Experiment(
                id = e.getLong("id"),
                creationDate = e.longOrNull("creationDate"),
                updateDate = e.longOrNull("updateDate"),
                completionDate = e.longOrNull("completionDate"),
                isTesting = e.optBoolean("isTesting"),
                parameters = strings(e.getJSONArray("parameters")),
                conditions = (e.optJSONObject("conditions") ?: JSONObject()).toString(),
            )
        })
    }

    /**
     * Success needs experimentId, group and a config object. The config values are kept as
     * org.json returns them, so a nested value stays a JSONObject or JSONArray.
     */
    override fun parseRemoteConfig(json: String): RemoteConfigSealedClass =
        parse("remote config", json) {
            val o = JSONObject(json)
            val config = o.getJSONObject("config")
            RemoteConfigSealedClass.Success(
                o.getLong("experimentId"), o.getString("group"),
                config.keys().asSequence().associateWith { config.get(it) }
            )
        } ?: RemoteConfigSealedClass.Failure("Malformed remote config: $json")

    /**
     * isNull is true both for an absent key and for an explicit JSON null, so either case gives
     * null rather than an exception.
     */
    private fun JSONObject.longOrNull(key: String): Long? = if (isNull(key)) null else getLong(key)

    /**
     * Keeps the array's order; an element that getString rejects makes the whole enclosing parse
     * give null.
     */
    private fun strings(array: JSONArray): List<String> = List(array.length()) { array.getString(it) }

    /**
     * Catches Exception but not Error. Inlining lets each caller's lambda return its own result
     * type, and the raw json text goes into the log whole.
     */
    private inline fun <T> parse(what: String, json: String, block: () -> T): T? = try {
        block()
    } catch (e: Exception) {
        Logger.error("Can't parse the $what from [$json]", e)
        null
    }
}
