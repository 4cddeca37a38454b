/*
 * Maps an abTestProject row to an AbTestsProject and back: getColumnsTypes and init read the four
 * columns into a new object, while toList and updateData move the three writable fields as named
 * params.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeInt
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeStringOrNull
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the abTestProject table.
 */
data class AbTestsProject(
    var projectId: Long = -1,
    var version: Int,
    var userProperties: String? = null,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("projectId", ColumnTypeLong),
            SelectParameter("version", ColumnTypeInt),
            SelectParameter("userProperties", ColumnTypeStringOrNull)
        )

        /**
         * version has no default in the constructor, so code building an AbTestsProject by hand
         * must supply it, while init takes it from the non-null version column.
         */
        fun init(records: SelectRecords): DbModel = AbTestsProject(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            projectId = (records.getEventValue("projectId") as SqlValue.Long).aLong,
            version = (records.getEventValue("version") as SqlValue.Int).anInt,
            userProperties = (records.getEventValue("userProperties") as SqlValue.StringOrNull).string
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * idKey is left out, so _id is not written, and userProperties is passed on as an opaque
     * string or null.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("projectId", SqlValue.Long(projectId)),
        EventParam("version", SqlValue.Int(version)),
        EventParam("userProperties", SqlValue.StringOrNull(userProperties))
    )

    /**
     * Only params that containsName matches are applied. For example, a list with only version = 3
     * changes version and leaves projectId and userProperties as they were.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("projectId")?.let { projectId = (it.value as SqlValue.Long).aLong }
        eventParams.containsName("version")?.let { version = (it.value as SqlValue.Int).anInt }
        eventParams.containsName("userProperties")?.let { userProperties = (it.value as SqlValue.StringOrNull).string }
    }
}
