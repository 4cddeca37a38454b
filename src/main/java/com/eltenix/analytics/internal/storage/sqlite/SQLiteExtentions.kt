/*
 * Converts lists of EventParam into the two shapes SQLite calls take: a ContentValues for writing
 * rows and a String array of bind arguments for WHERE clauses. Both walk the list in order and
 * branch on the SqlValue variant of each value. toStringArray is written to pair with
 * createSelection in SqlCommand, which emits one placeholder for each argument it adds.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues

import com.eltenix.analytics.internal.storage.EventParam

/**
 * Puts each value into this ContentValues under its parameter name and returns the same instance,
 * so it can be chained after construction. Because ContentValues keys by name, a repeated name
 * keeps the last value. A null inside a nullable variant is stored as an explicit null, so the
 * column is written as NULL rather than left out.
 */
fun ContentValues.addValues(params: List<EventParam>): ContentValues {
    for (param in params) {
        when (param.value) {
            is SqlValue.Int -> put(param.name, (param.value as SqlValue.Int).anInt)
            is SqlValue.Long -> put(param.name, (param.value as SqlValue.Long).aLong)
            is SqlValue.Double -> put(param.name, (param.value as SqlValue.Double).aDouble)
            is SqlValue.Boolean -> put(param.name, (param.value as SqlValue.Boolean).aBoolean)
            is SqlValue.String -> put(param.name, (param.value as SqlValue.String).string)
            is SqlValue.IntOrNull -> put(param.name, (param.value as SqlValue.IntOrNull).anInt)
            is SqlValue.LongOrNull -> put(param.name, (param.value as SqlValue.LongOrNull).aLong)
            is SqlValue.DoubleOrNull -> put(param.name, (param.value as SqlValue.DoubleOrNull).aDouble)
            is SqlValue.StringOrNull -> put(param.name, (param.value as SqlValue.StringOrNull).string)
        }
    }
    return this
}

/**
 * Renders parameter values as bind arguments, one per non-null value and in list order, so they line
 * up with the "?" placeholders from createSelection.
 */
fun List<EventParam>.toStringArray(): Array<String> {
    // Worked example: for [a = Int 5, b = IntOrNull null, c = Boolean true] the result is ["5",
    // "1"], which is two arguments for the clause "a = ? and b IS NULL and c = ?".
    val strings = mutableListOf<String>()
    for (param in this) {
        // Booleans become "1" or "0", matching how getBoolean reads them back. A null in any
        // nullable variant adds no argument: createSelection matches it with IS NULL.
        when (param.value) {
            is SqlValue.Int -> strings.add((param.value as SqlValue.Int).anInt.toString())
            is SqlValue.Long -> strings.add((param.value as SqlValue.Long).aLong.toString())
            is SqlValue.Double -> strings.add((param.value as SqlValue.Double).aDouble.toString())
            is SqlValue.Boolean -> strings.add(if((param.value as SqlValue.Boolean).aBoolean) "1" else "0")
            is SqlValue.String -> strings.add((param.value as SqlValue.String).string)
            is SqlValue.IntOrNull -> (param.value as SqlValue.IntOrNull).anInt?.let { strings.add(it.toString()) }
            is SqlValue.LongOrNull -> (param.value as SqlValue.LongOrNull).aLong?.let { strings.add(it.toString()) }
            is SqlValue.DoubleOrNull -> (param.value as SqlValue.DoubleOrNull).aDouble?.let { strings.add(it.toString()) }
            is SqlValue.StringOrNull -> (param.value as SqlValue.StringOrNull).string?.let { strings.add(it) }
        }
    }
    return strings.toTypedArray()
}
