/*
 * Converts a levelResource row between this object and the storage layer's typed values. The Int
 * in "type" becomes a LevelResourceType when read and goes back to its value when written. The
 * companion declares the columns and rebuilds a resource from a row, while the instance gives the
 * values to write and merges named updates.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeInt
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeString
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the levelResource table: an amount of one currency earned, bought or spent on the
 * current level. The "type" column holds paymentType.value and "name" the currency name.
 */
data class LevelResource(
    var paymentType: LevelResourceType,
    var currencyName: String,
    var amount: Long,
    var userId: Long = -1,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("userId", ColumnTypeLong),
            SelectParameter("type", ColumnTypeInt),
            SelectParameter("name", ColumnTypeString),
            SelectParameter("amount", ColumnTypeLong)
        )

        /**
         * The stored Int is widened to Long for fromLong, which takes the first entry with that
         * value: 2 gives Spent, and any number other than 0, 1 or 2 throws NoSuchElementException.
         */
        fun init(records: SelectRecords): DbModel = LevelResource(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            userId = (records.getEventValue("userId") as SqlValue.Long).aLong,
            paymentType = LevelResourceType.fromLong((records.getEventValue("type") as SqlValue.Int).anInt.toLong()),
            currencyName = (records.getEventValue("name") as SqlValue.String).string,
            amount = (records.getEventValue("amount") as SqlValue.Long).aLong
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * For example, 30 of "gold" spent by user 3 is written as userId 3, type 2, name gold, amount
     * 30; idKey is not written.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.Long(userId)),
        EventParam("type", SqlValue.Int(paymentType.value)),
        EventParam("name", SqlValue.String(currencyName)),
        EventParam("amount", SqlValue.Long(amount))
    )

    /**
     * Only names present in the list change. A "type" value goes through fromLong exactly as it
     * does for a row that is read.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("userId")?.let { userId = (it.value as SqlValue.Long).aLong }
        eventParams.containsName("type")?.let { paymentType = LevelResourceType.fromLong((it.value as SqlValue.Int).anInt.toLong()) }
        eventParams.containsName("name")?.let { currencyName = (it.value as SqlValue.String).string }
        eventParams.containsName("amount")?.let { amount = (it.value as SqlValue.Long).aLong }
    }
}
