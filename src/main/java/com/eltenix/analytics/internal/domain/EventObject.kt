/*
 * Maps one events row to an EventObject and back, keeping the event itself as an opaque JSON
 * string. getColumnsTypes lists the four columns a select must return, and init reads them into a
 * new object. toList turns the three writable fields into named params, and updateData overwrites
 * fields from such params.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeStringOrNull
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the events table: one stored event of a user, by code, as JSON.
 */
data class EventObject(
    var userId: Long = -1,
    var code: String? = null,
    var eventJson: String? = null,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("userId", ColumnTypeLong),
            SelectParameter("code", ColumnTypeStringOrNull),
            SelectParameter("eventJson", ColumnTypeStringOrNull)
        )

        /**
         * Each `as` cast throws ClassCastException when the record holds a different SqlValue
         * variant than getColumnsTypes declares, so the two must change together.
         */
        fun init(records: SelectRecords): DbModel = EventObject(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            userId = (records.getEventValue("userId") as SqlValue.Long).aLong,
            code = (records.getEventValue("code") as SqlValue.StringOrNull).string,
            eventJson = (records.getEventValue("eventJson") as SqlValue.StringOrNull).string
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.Long(userId)),
        EventParam("code", SqlValue.StringOrNull(code)),
        EventParam("eventJson", SqlValue.StringOrNull(eventJson))
    )

    /**
     * Only names that containsName matches are applied, and the other fields keep their values, so
     * a partial param list acts as a partial update.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("userId")?.let { userId = (it.value as SqlValue.Long).aLong }
        eventParams.containsName("code")?.let { code = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("eventJson")?.let { eventJson = (it.value as SqlValue.StringOrNull).string }
    }
}
