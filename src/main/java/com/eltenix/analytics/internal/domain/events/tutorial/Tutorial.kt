/*
 * Builds a tutorial analytics event and encodes it as a JSON string with the code "tr", a creation
 * timestamp, level, session id, step and an optional list of in-progress items. The JSON getter,
 * toString and equals/hashCode each handle the fields separately: equals and hashCode compare only
 * level, sessionId, step and inProgress, so two events that differ only in creation time are
 * equal.
 */
package com.eltenix.analytics.internal.domain.events.tutorial

import com.eltenix.analytics.internal.domain.events.IEncodable
import org.json.JSONArray
import org.json.JSONObject

internal data class Tutorial(val level: Int, val sessionId: Long, val step: Int, val inProgress: List<String>?):IEncodable {
    override val code: String = "tr"
    /**
     * Taken when the object is constructed, so copy() also gets a fresh timestamp.
     */
    val timestamp: Long = System.currentTimeMillis()

    override val json get() = JSONObject().run {
        accumulate("code", code)
        accumulate("timestamp",timestamp)
        accumulate("level",level)
        accumulate("sessionId",sessionId)
        accumulate("step",step)
        // A null list and an empty list give the same output, with no "inProgress" key.
        inProgress?.let {
            if(it.isNotEmpty()){
                val inProgressJson = JSONArray().apply {
                    it.forEach { item ->
                        put(item)
                    }
                }
                accumulate("inProgress",inProgressJson)
            }
        }
        toString()
    }

    override fun hashCode(): Int {
        var result = level
        // Folds the 64-bit sessionId into an Int by XOR-ing its high and low halves.
        result = 31 * result + (sessionId xor (sessionId ushr 32)).toInt()
        result = 31 * result + step
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val buffer = StringBuffer().apply {
            append("\n")
            append("\t code: $code\n")
            append("\t timestamp: $timestamp\n")
            append("\t level: $level\n")
            append("\t sessionId: $sessionId\n")
            append("\t step: $step\n")
            inProgress?.let { inProgress ->
                if(inProgress.isNotEmpty()){
                    append("\t inProgress: $inProgress\n")
                }
            }
        }
        return buffer.toString()
    }

    /**
     * The timestamp is left out, which matches hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if(other !is Tutorial) return false
        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (step != other.step) return false
        if (inProgress != other.inProgress) return false
        return true
    }

}
