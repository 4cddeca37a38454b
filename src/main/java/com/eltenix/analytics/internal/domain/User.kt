/*
 * Maps a users row, linked to a project through projectId, to a User and back. getColumnsTypes
 * names the ten columns to select and their types, and init turns a record into a User. toList
 * returns the nine writable fields as params, and updateData applies any subset of such params to
 * an existing User. init and updateData cast each value to the SqlValue variant its column
 * declares, so all four must be changed together.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeInt
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeIntOrNull
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLongOrNull
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeStringOrNull
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the users table: one user of a project.
 */
data class User(
    var projectId: Long = -1,
    var level: Int = 1,
    var sessionId: Long? = null,
    var userId: String? = null,
    var previousUserId: String? = null,
    var lastForegroundTime: Long? = null,
    var lastBackgroundTime: Long? = null,
    var isDefaultUser: Int? = null,
    var isResourceAggregationEnable: Int? = null,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        /**
         * _id, projectId and level are the non-null columns. The others are OrNull and become null
         * properties when the row stores no value.
         */
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("projectId", ColumnTypeLong),
            SelectParameter("level", ColumnTypeInt),
            SelectParameter("sessionId", ColumnTypeLongOrNull),
            SelectParameter("userId", ColumnTypeStringOrNull),
            SelectParameter("previousUserId", ColumnTypeStringOrNull),
            SelectParameter("lastForegroundTime", ColumnTypeLongOrNull),
            SelectParameter("lastBackgroundTime", ColumnTypeLongOrNull),
            SelectParameter("isDefaultUser", ColumnTypeIntOrNull),
            SelectParameter("isResourceAggregationEnable", ColumnTypeIntOrNull)
        )

        /**
         * level is read as SqlValue.Int, so the default of 1 applies only to objects built in
         * code, while a stored row always supplies its own level.
         */
        fun init(records: SelectRecords): DbModel = User(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            projectId = (records.getEventValue("projectId") as SqlValue.Long).aLong,
            level = (records.getEventValue("level") as SqlValue.Int).anInt,
            sessionId = (records.getEventValue("sessionId") as SqlValue.LongOrNull).aLong,
            userId = (records.getEventValue("userId") as SqlValue.StringOrNull).string,
            previousUserId = (records.getEventValue("previousUserId") as SqlValue.StringOrNull).string,
            lastForegroundTime = (records.getEventValue("lastForegroundTime") as SqlValue.LongOrNull).aLong,
            lastBackgroundTime = (records.getEventValue("lastBackgroundTime") as SqlValue.LongOrNull).aLong,
            isDefaultUser = (records.getEventValue("isDefaultUser") as SqlValue.IntOrNull).anInt,
            isResourceAggregationEnable = (records.getEventValue("isResourceAggregationEnable") as SqlValue.IntOrNull).anInt
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * idKey is left out, so this list never writes _id. projectId defaults to -1 in code and is
     * written as -1 unless it is set.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("projectId", SqlValue.Long(projectId)),
        EventParam("level", SqlValue.Int(level)),
        EventParam("sessionId", SqlValue.LongOrNull(sessionId)),
        EventParam("userId", SqlValue.StringOrNull(userId)),
        EventParam("previousUserId", SqlValue.StringOrNull(previousUserId)),
        EventParam("lastForegroundTime", SqlValue.LongOrNull(lastForegroundTime)),
        EventParam("lastBackgroundTime", SqlValue.LongOrNull(lastBackgroundTime)),
        EventParam("isDefaultUser", SqlValue.IntOrNull(isDefaultUser)),
        EventParam("isResourceAggregationEnable", SqlValue.IntOrNull(isResourceAggregationEnable))
    )

    /**
     * Fields are replaced only for names that containsName matches. For example, params holding
     * sessionId = 42 and a null lastForegroundTime set those two fields and keep the other seven.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("projectId")?.let { projectId = (it.value as SqlValue.Long).aLong }
        // A param of another variant under this name throws ClassCastException instead of being
        // skipped.
        eventParams.containsName("level")?.let { level = (it.value as SqlValue.Int).anInt }
        eventParams.containsName("sessionId")?.let { sessionId = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("userId")?.let { userId = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("previousUserId")?.let { previousUserId = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("lastForegroundTime")?.let { lastForegroundTime = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("lastBackgroundTime")?.let { lastBackgroundTime = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("isDefaultUser")?.let { isDefaultUser = (it.value as SqlValue.IntOrNull).anInt }
        // isDefaultUser and isResourceAggregationEnable are stored as IntOrNull rather than as
        // SqlValue.Boolean.
        eventParams.containsName("isResourceAggregationEnable")?.let { isResourceAggregationEnable = (it.value as SqlValue.IntOrNull).anInt }
    }
}
