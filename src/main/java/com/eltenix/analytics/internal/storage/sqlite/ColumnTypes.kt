/*
 * Nine stateless singletons that extend ColumnType. They hold no data, so each is told apart from
 * the others only by its identity.
 */
package com.eltenix.analytics.internal.storage.sqlite

internal object ColumnTypeInt : ColumnType()
internal object ColumnTypeLong : ColumnType()
internal object ColumnTypeBoolean : ColumnType()
internal object ColumnTypeDouble : ColumnType()
internal object ColumnTypeString : ColumnType()
internal object ColumnTypeStringOrNull : ColumnType()
internal object ColumnTypeIntOrNull : ColumnType()
internal object ColumnTypeLongOrNull : ColumnType()
internal object ColumnTypeDoubleOrNull : ColumnType()
