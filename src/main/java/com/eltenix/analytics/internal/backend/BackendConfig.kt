package com.eltenix.analytics.internal.backend

import org.json.JSONArray
import org.json.JSONObject

/**
 * The SDK's settings as the backend sends them; a missing key keeps the default below. Intervals
 * and the session timeout are in milliseconds.
 */
internal data class BackendConfig(
    val eventParamsCount: Int = 20,
    /** The app returning to the foreground within it keeps its session. */
    val sessionTimeout: Long = 600_000L,
    val aliveInterval: Long = 60_000L,
    val currencyAccrualInterval: Long = 60_000L,
    val requestInterval: Long = 60_000L,
    val activityInterval: Long = 5_000L,
    /** Events stored before a send. */
    val eventsCountForSending: Int = 50,
    /** Event code to excluded values; an empty list excludes the whole code. */
    val exclusions: Map<String, List<String>> = emptyMap(),
    val userCounting: Boolean = false,
    val numberOfCurrencies: Int = 100,
    val restoreHistoryVersion: Int = 0,
    val alwaysRequestBackendIds: Boolean = false,
) {
    /**
     * The JSON that JsonParser.parseConfig reads back, for storing the applied configuration.
     */
    fun toJson(): String = JSONObject()
        .put(KEY_EVENT_PARAMS_COUNT, eventParamsCount)
        .put(KEY_SESSION_TIMEOUT, sessionTimeout)
        .put(KEY_ALIVE_INTERVAL, aliveInterval)
        .put(KEY_CURRENCY_ACCRUAL_INTERVAL, currencyAccrualInterval)
        .put(KEY_REQUEST_INTERVAL, requestInterval)
        .put(KEY_ACTIVITY_INTERVAL, activityInterval)
        .put(KEY_EVENTS_COUNT_FOR_SENDING, eventsCountForSending)
        .put(KEY_EXCLUSIONS, JSONObject().apply { exclusions.forEach { (code, values) -> put(code, JSONArray(values)) } })
        .put(KEY_USER_COUNTING, userCounting)
        .put(KEY_NUMBER_OF_CURRENCIES, numberOfCurrencies)
        .put(KEY_RESTORE_HISTORY_VERSION, restoreHistoryVersion)
        .put(KEY_ALWAYS_REQUEST_BACKEND_IDS, alwaysRequestBackendIds)
        .toString()

    companion object {
        const val KEY_EVENT_PARAMS_COUNT = "eventParamsCount"
        const val KEY_SESSION_TIMEOUT = "sessionTimeout"
        const val KEY_ALIVE_INTERVAL = "aliveInterval"
        const val KEY_CURRENCY_ACCRUAL_INTERVAL = "currencyAccrualInterval"
        const val KEY_REQUEST_INTERVAL = "requestInterval"
        const val KEY_ACTIVITY_INTERVAL = "activityInterval"
        const val KEY_EVENTS_COUNT_FOR_SENDING = "eventsCountForSending"
        const val KEY_EXCLUSIONS = "exclusions"
        const val KEY_USER_COUNTING = "userCounting"
        const val KEY_NUMBER_OF_CURRENCIES = "numberOfCurrencies"
        const val KEY_RESTORE_HISTORY_VERSION = "restoreHistoryVersion"
        const val KEY_ALWAYS_REQUEST_BACKEND_IDS = "alwaysRequestBackendIds"
    }
}
