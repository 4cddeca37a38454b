package com.eltenix.analytics.internal.storage.sqlite

/**
 * A column value with its type; the nullable variants may hold a SQL NULL.
 */
sealed class SqlValue {
    data class Int(val anInt: kotlin.Int) : SqlValue()
    data class Long(val aLong: kotlin.Long) : SqlValue()
    data class Double(val aDouble: kotlin.Double) : SqlValue()
    data class Boolean(val aBoolean: kotlin.Boolean) : SqlValue()
    data class String(val string: kotlin.String) : SqlValue()
    data class IntOrNull(val anInt: kotlin.Int?) : SqlValue()
    data class LongOrNull(val aLong: kotlin.Long?) : SqlValue()
    data class DoubleOrNull(val aDouble: kotlin.Double?) : SqlValue()
    data class StringOrNull(val string: kotlin.String?) : SqlValue()
}
