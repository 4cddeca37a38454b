/*
 * Names one result column and the type getRecord reads it as.
 */
package com.eltenix.analytics.internal.storage.sqlite

data class SelectParameter(
    val columnName: String,
    val columnType: ColumnType
)
