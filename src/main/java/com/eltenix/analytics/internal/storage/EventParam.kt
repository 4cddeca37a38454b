package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * One named column value of a model, as written to or read from the database.
 */
data class EventParam(val name: String, var value: SqlValue)
