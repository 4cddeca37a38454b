/*
 * Maps an abTestExperiments row to an AbTestsExperiment and back. getColumnsTypes lists the nine
 * columns to select, and init reads a record into a new object. toList turns the eight writable
 * fields into named params, and updateData applies any such params to an existing object. Each
 * reader casts to the SqlValue variant its column declares, so the column list, init, toList and
 * updateData must name and type each column the same way.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeBoolean
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLongOrNull
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeStringOrNull
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the abTestExperiments table.
 */
data class AbTestsExperiment(
    var projectId: Long = -1,
    var experimentId: Long? = null,
    var creationDate: Long? = null,
    var updateDate: Long? = null,
    var completionDate: Long? = null,
    var isTesting: Boolean = false,
    var parameters: String? = null,
    var conditions: String? = null,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        /**
         * Besides _id, only projectId and isTesting are non-null. The four dates, experimentId,
         * parameters and conditions are OrNull and read back as null when absent.
         */
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("projectId", ColumnTypeLong),
            SelectParameter("experimentId", ColumnTypeLongOrNull),
            SelectParameter("creationDate", ColumnTypeLongOrNull),
            SelectParameter("updateDate", ColumnTypeLongOrNull),
            SelectParameter("completionDate", ColumnTypeLongOrNull),
            SelectParameter("isTesting", ColumnTypeBoolean),
            SelectParameter("parameters", ColumnTypeStringOrNull),
            SelectParameter("conditions", ColumnTypeStringOrNull)
        )

        /**
         * isTesting is read as SqlValue.Boolean, so its false default applies only to objects
         * built in code.
         */
        fun init(records: SelectRecords): DbModel = AbTestsExperiment(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            projectId = (records.getEventValue("projectId") as SqlValue.Long).aLong,
            experimentId = (records.getEventValue("experimentId") as SqlValue.LongOrNull).aLong,
            creationDate = (records.getEventValue("creationDate") as SqlValue.LongOrNull).aLong,
            updateDate = (records.getEventValue("updateDate") as SqlValue.LongOrNull).aLong,
            completionDate = (records.getEventValue("completionDate") as SqlValue.LongOrNull).aLong,
            isTesting = (records.getEventValue("isTesting") as SqlValue.Boolean).aBoolean,
            parameters = (records.getEventValue("parameters") as SqlValue.StringOrNull).string,
            conditions = (records.getEventValue("conditions") as SqlValue.StringOrNull).string
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * idKey is not written, and parameters and conditions travel as plain strings with no parsing
     * here.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("projectId", SqlValue.Long(projectId)),
        EventParam("experimentId", SqlValue.LongOrNull(experimentId)),
        EventParam("creationDate", SqlValue.LongOrNull(creationDate)),
        EventParam("updateDate", SqlValue.LongOrNull(updateDate)),
        EventParam("completionDate", SqlValue.LongOrNull(completionDate)),
        EventParam("isTesting", SqlValue.Boolean(isTesting)),
        EventParam("parameters", SqlValue.StringOrNull(parameters)),
        EventParam("conditions", SqlValue.StringOrNull(conditions))
    )

    /**
     * Only names that containsName matches are applied. For example, params with completionDate =
     * 1000 and isTesting = true change those two fields and keep projectId, experimentId and the
     * rest.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("projectId")?.let { projectId = (it.value as SqlValue.Long).aLong }
        // An OrNull param holding null clears the field, unlike an absent param, which leaves it
        // unchanged.
        eventParams.containsName("experimentId")?.let { experimentId = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("creationDate")?.let { creationDate = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("updateDate")?.let { updateDate = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("completionDate")?.let { completionDate = (it.value as SqlValue.LongOrNull).aLong }
        // A param of another variant under a known name throws ClassCastException rather than
        // being ignored.
        eventParams.containsName("isTesting")?.let { isTesting = (it.value as SqlValue.Boolean).aBoolean }
        eventParams.containsName("parameters")?.let { parameters = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("conditions")?.let { conditions = (it.value as SqlValue.StringOrNull).string }
    }
}
