package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter

/**
 * A row of one table: its id, the columns it reads, the values it writes, and their update.
 */
abstract class DbModel {
    abstract var idKey: Long

    abstract fun getModelColumnsTypes(): List<SelectParameter>

    abstract fun toList(): List<EventParam>

    abstract fun updateData(eventParams: List<EventParam>)
}
