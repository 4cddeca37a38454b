/*
 * Maps an abTestExperimentsState row, which ties a user to an experiment, to an
 * AbTestsExperimentState and back. getColumnsTypes lists five columns, and init reads them into a
 * new object. toList returns the four writable fields as params, and updateData applies matching
 * params to an existing object.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLongOrNull
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeStringOrNull
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the abTestExperimentsState table; experimentId is the _id of an abTestExperiments row.
 */
data class AbTestsExperimentState(
    var userId: Long = -1,
    var experimentId: Long? = null,
    var runAbility: String? = null,
    var involvement: String? = null,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        /**
         * userId is the only non-null column besides _id; experimentId, runAbility and involvement
         * may be null in a stored row.
         */
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("userId", ColumnTypeLong),
            SelectParameter("experimentId", ColumnTypeLongOrNull),
            SelectParameter("runAbility", ColumnTypeStringOrNull),
            SelectParameter("involvement", ColumnTypeStringOrNull)
        )

        /**
         * A value whose SqlValue variant differs from the declared column type fails its cast with
         * ClassCastException.
         */
        fun init(records: SelectRecords): DbModel = AbTestsExperimentState(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            userId = (records.getEventValue("userId") as SqlValue.Long).aLong,
            experimentId = (records.getEventValue("experimentId") as SqlValue.LongOrNull).aLong,
            runAbility = (records.getEventValue("runAbility") as SqlValue.StringOrNull).string,
            involvement = (records.getEventValue("involvement") as SqlValue.StringOrNull).string
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * idKey is left out, so this row's _id is never among the written params. userId defaults to
     * -1 in code.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.Long(userId)),
        EventParam("experimentId", SqlValue.LongOrNull(experimentId)),
        EventParam("runAbility", SqlValue.StringOrNull(runAbility)),
        EventParam("involvement", SqlValue.StringOrNull(involvement))
    )

    /**
     * Fields change only for names that containsName matches. For example, params that set only
     * involvement update involvement and keep userId, experimentId and runAbility.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("userId")?.let { userId = (it.value as SqlValue.Long).aLong }
        eventParams.containsName("experimentId")?.let { experimentId = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("runAbility")?.let { runAbility = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("involvement")?.let { involvement = (it.value as SqlValue.StringOrNull).string }
    }
}
