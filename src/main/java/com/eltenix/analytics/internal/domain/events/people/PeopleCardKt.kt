/*
 * Converts people properties and changed-key lists between Kotlin collections and org.json text.
 * The stored form of properties is a JSON array of one-key objects: the json() extension writes it
 * and fromJson reads it back into a map of typed PeopleParameter values. jsonForSending instead
 * builds one flat object. changedKeys is kept as a JSON array of strings.
 */
@file:JvmName("PeopleCardKt")

package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.modues.people.PeopleReservedKeys
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * An empty string means no keys; otherwise the text must be a JSON array of strings, or JSONArray
 * throws JSONException and a non-string element throws ClassCastException.
 */
internal fun getChangedKeys(str: String): MutableList<String> {
    if (str == "") return mutableListOf()
    val result = mutableListOf<String>()
    val array = JSONArray(str)
    for (i in 0 until array.length()) {
        val json = array.get(i) as String
        result.add(json)
    }
    return result
}

internal fun json(list: MutableList<String>): String {
    val array = JSONArray()
    list.forEach {
        array.put(it)
    }
    return array.toString()
}

fun fromJson(json: String): MutableMap<String, PeopleParameter> {
    // Example: [{"age":30},{"nick":null}] becomes age→PeopleParameterLong(30) and
    // nick→PeopleParameterEmpty; a key repeated in a later object overwrites the earlier entry.
    if (json == "" || json == "[]") return mutableMapOf()
    val result = mutableMapOf<String, PeopleParameter>()
    val array = JSONArray(json)
    for (i in 0 until array.length()) {
        val jsonObject = array.get(i) as JSONObject
        jsonObject.keys().forEach {
            if (jsonObject.isNull(it)) {
                result[it] = PeopleParameterEmpty()
            } else {
                // Values of other types, such as nested objects or arrays, match no branch and are
                // left out of the map.
                when (val value = jsonObject.get(it)) {
                    is Double -> {
                        result[it] = PeopleParameterDouble(value)
                    }
                    is Long -> {
                        result[it] = PeopleParameterLong(value)
                    }
                    is Boolean -> {
                        addPeopleParameterCheater(it, value, result)
                    }
                    is String -> {
                        result[it] = PeopleParameterString(value)
                    }
                    // сохраним int как long
                    is Int -> {
                        result[it] = PeopleParameterLong(value.toLong())
                    }
                }
            }
        }
    }
    return result
}

/**
 * Each entry becomes its own single-key object, e.g. {a=1, b=null} → [{"a":1},{"b":null}], which
 * is the shape fromJson expects.
 */
fun MutableMap<String, PeopleParameter>.json(): String {
    val jsonArray = JSONArray()
    forEach {
        when (val value = it.value) {
                is PeopleParameterString ->
                    jsonArray.put(JSONObject().accumulate(it.key, value.value))
                is PeopleParameterLong ->
                    jsonArray.put(JSONObject().accumulate(it.key, value.value))
                is PeopleParameterBoolean ->
                    jsonArray.put(JSONObject().accumulate(it.key, value.value))
                is PeopleParameterDouble ->
                    jsonArray.put(JSONObject().accumulate(it.key, value.value))
                is PeopleParameterEmpty ->
                    jsonArray.put(JSONObject().accumulate(it.key, JSONObject.NULL))
            }
    }
    return jsonArray.toString()
}

@Throws(JSONException::class)
fun MutableMap<String, PeopleParameter>.jsonForSending(): JSONObject {
    val jsonObject = JSONObject()
    // Map keys are unique, so accumulate never finds an existing key and acts as a plain put.
    forEach {
        when (val value = it.value) {
            is PeopleParameterString -> jsonObject.accumulate(it.key, value.value)
            is PeopleParameterLong -> jsonObject.accumulate(it.key, value.value)
            is PeopleParameterBoolean -> jsonObject.accumulate(it.key, value.value)
            is PeopleParameterDouble -> jsonObject.accumulate(it.key, value.value)
            is PeopleParameterEmpty -> jsonObject.accumulate(it.key, JSONObject.NULL)
        }
    }
    return jsonObject
}

/**
 * Both branches store the Boolean unchanged; a value that is not a Boolean throws
 * ClassCastException.
 */
fun addPeopleParameterCheater(key: String, value: Any, param: MutableMap<String, PeopleParameter>) {
    if (key == PeopleReservedKeys.Cheater.value) {
        val cheater = value as Boolean
        if (!cheater) {
            param[key] = PeopleParameterBoolean(false)
        } else {
            param[key] = PeopleParameterBoolean(true)
        }
    } else {
        param[key] = PeopleParameterBoolean(value as Boolean)
    }
}
