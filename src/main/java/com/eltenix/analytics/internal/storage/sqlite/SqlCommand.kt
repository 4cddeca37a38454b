/*
 * Holds helpers that move EventParam values between Kotlin and SQLite queries. There are two ways
 * to build a WHERE clause. createSelection returns a whole clause whose arguments come from
 * toStringArray. parseWhereParameter and addNumber instead append one condition at a time to a
 * builder and an argument list that the caller owns and passes in for every condition. getRecord
 * goes the other way, reading the cursor's current row into typed EventParams as directed by a
 * list of SelectParameter.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.database.Cursor

import com.eltenix.analytics.internal.storage.EventParam

class SqlCommand {
    companion object {

        /**
         * Builds an equality WHERE clause, e.g. [a, b] gives "a = ? and b = ?", and "a IS NULL" for a
         * null value. Values are bound separately, in the same order.
         */
        internal fun List<EventParam>.createSelection() : String? {
            // A null selection tells SQLiteDatabase's query, update and delete to apply no WHERE
            // filter, so an empty list matches every row.
            if(this.isEmpty()) return null
            val selection = StringBuilder()
            for (whereParameter in this) {
                if (selection.isNotEmpty()) selection.append(" and ")
                // Wrapping the single parameter and calling toStringArray reuses its null rule. An
                // empty result means a nullable variant holding null, so the clause uses IS NULL
                // with no placeholder, which keeps placeholders and arguments equal in number.
                selection.append(if (listOf(whereParameter).toStringArray().isEmpty()) "${whereParameter.name} IS NULL" else "${whereParameter.name} = ?")
            }
            return selection.toString()
        }

        /**
         * Appends one clause to selectionBuilder and exactly one argument to selectionArgsList.
         * The two must stay in step.
         */
        internal fun parseWhereParameter(param: EventParam, selectionBuilder: StringBuilder, selectionArgsList: MutableList<String?>, removerPattern: RemoverPattern) {
            // Nullable variants holding null still add a null entry to selectionArgsList here,
            // unlike toStringArray, which drops them.
            when {
                param.value is SqlValue.Int ||
                param.value is SqlValue.Long ||
                param.value is SqlValue.Double ||
                param.value is SqlValue.IntOrNull ||
                param.value is SqlValue.LongOrNull ||
                param.value is SqlValue.DoubleOrNull -> {
                    addNumber(param, selectionBuilder, selectionArgsList, removerPattern)
                }
                param.value is SqlValue.Boolean -> {
                    if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                    // Booleans use the same joining and removerPattern suffix as numbers, with the
                    // argument written as "1" or "0".
                    selectionBuilder.append("${param.name}${removerPattern.value}")
                    selectionArgsList.add(if ((param.value as SqlValue.Boolean).aBoolean) 1.toString() else 0.toString())
                }
                (param.value is SqlValue.StringOrNull) -> {
                    if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                    // The LIKE test scans the whole builder, so only the first string condition
                    // gets "LIKE ?". Once any LIKE is present, later string conditions take the
                    // removerPattern suffix instead. For two strings a and b the clause is "a LIKE
                    // ? and b" followed by removerPattern's value.
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append("${param.name} LIKE ?")
                    } else {
                        selectionBuilder.append("${param.name}${removerPattern.value}")
                    }
                    selectionArgsList.add((param.value as SqlValue.StringOrNull).string)
                }
                (param.value is SqlValue.String) -> {
                    if (selectionBuilder.isNotEmpty()) selectionBuilder.append(" and ")
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append("${param.name} LIKE ?")
                    } else {
                        selectionBuilder.append("${param.name}${removerPattern.value}")
                    }
                    selectionArgsList.add((param.value as SqlValue.String).string)
                }
            }
        }

        /**
         * Adds " and " only when the builder already holds a condition, so the first condition has
         * no leading joiner. The suffix after the name comes from remover, and the argument is the
         * number's toString form; for example, Double 2.0 gives "2.0".
         */
        private fun addNumber(whereParameter: EventParam, selection: StringBuilder, selectionArgs: MutableList<String?>, remover: RemoverPattern) {
            if (selection.isNotEmpty()) selection.append(" and ")
            selection.append("${whereParameter.name}${remover.value}")
            when {
                whereParameter.value is SqlValue.Int -> selectionArgs.add((whereParameter.value as SqlValue.Int).anInt.toString())
                whereParameter.value is SqlValue.Long -> selectionArgs.add((whereParameter.value as SqlValue.Long).aLong.toString())
                whereParameter.value is SqlValue.Double -> selectionArgs.add((whereParameter.value as SqlValue.Double).aDouble.toString())
                // A null inside a nullable variant is added as a null entry, which keeps one
                // argument per condition.
                whereParameter.value is SqlValue.IntOrNull -> selectionArgs.add((whereParameter.value as SqlValue.IntOrNull).anInt?.toString())
                whereParameter.value is SqlValue.LongOrNull -> selectionArgs.add((whereParameter.value as SqlValue.LongOrNull).aLong?.toString())
                whereParameter.value is SqlValue.DoubleOrNull -> selectionArgs.add((whereParameter.value as SqlValue.DoubleOrNull).aDouble?.toString())
            }
        }

        /**
         * Each reader looks up its column by name. The column must be in the cursor's result set,
         * since getColumnIndex returns -1 otherwise.
         */
        private fun getString(cursor: Cursor, name: String): EventParam {
            val index = cursor.getColumnIndex(name)
            return EventParam(name, SqlValue.String(cursor.getString(index)))
        }

        private fun getStringOrNull(cursor: Cursor, name: String): EventParam {
            val index = cursor.getColumnIndex(name)
            // Nullable readers check isNull first, so a NULL column becomes a variant holding null
            // instead of a converted value.
            if (cursor.isNull(index)) {
                return EventParam(name, SqlValue.StringOrNull(null))
            }
            return EventParam(name, SqlValue.StringOrNull(cursor.getString(index)))
        }

        private fun getInt(cursor: Cursor, name: String): EventParam {
            val index = cursor.getColumnIndex(name)
            return EventParam(name, SqlValue.Int(cursor.getInt(index)))
        }

        private fun getIntOrNull(cursor: Cursor, name: String): EventParam {
            val index = cursor.getColumnIndex(name)
            if (cursor.isNull(index)) {
                return EventParam(name, SqlValue.IntOrNull(null))
            }
            return EventParam(name, SqlValue.IntOrNull(cursor.getInt(index)))
        }

        private fun getLong(cursor: Cursor, name: String): EventParam {
            val index = cursor.getColumnIndex(name)
            return EventParam(name, SqlValue.Long(cursor.getLong(index)))
        }

        private fun getLongOrNull(cursor: Cursor, name: String): EventParam {
            val index = cursor.getColumnIndex(name)
            if (cursor.isNull(index)) {
                return EventParam(name, SqlValue.LongOrNull(null))
            }
            return EventParam(name, SqlValue.LongOrNull(cursor.getLong(index)))
        }

        private fun getDouble(cursor: Cursor, name: String): EventParam {
            val index = cursor.getColumnIndex(name)
            return EventParam(name, SqlValue.Double(cursor.getDouble(index)))
        }

        private fun getDoubleOrNull(cursor: Cursor, name: String): EventParam {
            val index = cursor.getColumnIndex(name)
            if (cursor.isNull(index)) {
                return EventParam(name, SqlValue.DoubleOrNull(null))
            }
            return EventParam(name, SqlValue.DoubleOrNull(cursor.getDouble(index)))
        }

        private fun getBoolean(cursor: Cursor, name: String): EventParam {
            val index = cursor.getColumnIndex(name)
            // Only a stored integer of exactly 1 counts as true; 0, 2 or any other value reads as
            // false. This matches the "1"/"0" written by toStringArray and parseWhereParameter.
            return EventParam(name, SqlValue.Boolean(cursor.getInt(index) == 1))
        }

        /**
         * Reads only the cursor's current row and never moves the cursor, so the caller must
         * position it first. The result holds one EventParam per SelectParameter, in the same
         * order and under the same column name.
         */
        internal fun getRecord(cursor: Cursor, columns: List<SelectParameter>): List<EventParam> {
            val record: MutableList<EventParam> = mutableListOf()
            for (selectParameter in columns) {
                /**
                 * The column type decides which reader runs and so which SqlValue variant the
                 * value gets. The non-null readers do no NULL check.
                 */
                val eventParam = when (selectParameter.columnType) {
                    is ColumnTypeInt -> getInt(cursor, selectParameter.columnName)
                    is ColumnTypeLong -> getLong(cursor, selectParameter.columnName)
                    is ColumnTypeBoolean -> getBoolean(cursor, selectParameter.columnName)
                    is ColumnTypeDouble -> getDouble(cursor, selectParameter.columnName)
                    is ColumnTypeString -> getString(cursor, selectParameter.columnName)
                    is ColumnTypeStringOrNull -> getStringOrNull(cursor, selectParameter.columnName)
                    is ColumnTypeIntOrNull -> getIntOrNull(cursor, selectParameter.columnName)
                    is ColumnTypeLongOrNull -> getLongOrNull(cursor, selectParameter.columnName)
                    is ColumnTypeDoubleOrNull -> getDoubleOrNull(cursor, selectParameter.columnName)
                }
                record.add(eventParam)
            }
            return record
        }

    }
}
