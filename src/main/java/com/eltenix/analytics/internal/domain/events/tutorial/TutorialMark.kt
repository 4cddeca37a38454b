/*
 * Database model for a tutorial step mark, holding a user id and a step, with idKey as the row
 * key. toList gives the writable columns without "_id". updateData merges incoming parameters back
 * into the two fields by name. init rebuilds an instance from a selected row that uses the columns
 * listed by getColumnsTypes.
 */
package com.eltenix.analytics.internal.domain.events.tutorial

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeInt
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

class TutorialMark(
    override var idKey: Long = -1L,
    var userId: Long,
    var step: Int): DbModel() {

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.Long(userId)),
        EventParam("step",SqlValue.Int(step))
    )

    /**
     * Names not found in toList, "_id" among them, are ignored. idKey is never changed here.
     */
    override fun updateData(eventParams: List<EventParam>) {
        // toList builds new EventParam objects, so changing their values affects only this
        // temporary list until the fields are read back below.
        val thisParams = toList()
        eventParams.forEach { paramIn ->
            thisParams.find { it.name == paramIn.name && it.value != paramIn.value }?.run {
                value = paramIn.value
            }
        }

        // An incoming "userId" must carry SqlValue.Long and "step" must carry SqlValue.Int, or
        // these casts throw ClassCastException.
        containsName(thisParams,"userId")?.let {
            userId = (it.value as SqlValue.Long).aLong
        }

        containsName(thisParams,"step")?.let {
            step = (it.value as SqlValue.Int).anInt
        }
    }

    companion object{
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id",ColumnTypeLong),
            SelectParameter("userId",ColumnTypeLong),
            SelectParameter("step",ColumnTypeInt)
        )

        /**
         * Each column must hold the SqlValue subtype its cast expects, or a ClassCastException is
         * thrown.
         */
        fun init(records: SelectRecords): DbModel = TutorialMark(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            userId = (records.getEventValue("userId") as SqlValue.Long).aLong,
            step = (records.getEventValue("step") as SqlValue.Int).anInt
        )
    }
}
