package com.eltenix.analytics.internal.domain.events

import org.json.JSONArray
import org.json.JSONObject

/**
 * The json of an event: its code and timestamp, the fields [fill] puts (putOpt leaves out null
 * ones), and the in-progress data when there is any.
 */
internal fun eventJson(code: String, timestamp: Long, inProgress: List<String>? = null, fill: JSONObject.() -> Unit): String =
    JSONObject().run {
        put("code", code)
        put("timestamp", timestamp)
        fill()
        if (!inProgress.isNullOrEmpty()) put("inProgress", JSONArray(inProgress))
        toString()
    }
