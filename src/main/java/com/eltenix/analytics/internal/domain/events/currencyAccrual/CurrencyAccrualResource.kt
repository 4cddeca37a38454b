/*
 * Converts a currencyAccrualResources row between this object and the storage layer's typed
 * values. The companion declares the seven columns and rebuilds an accrual from a selected row,
 * toList gives the six values to write, and updateData merges named changes. Two fields are stored
 * under column names other than their own, so a new field must use the same column name in
 * getColumnsTypes, init, toList and updateData.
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
 * A row of the currencyAccrualResources table: one accrual of a currency from a source. The
 * "type" column holds peopleType (0 earned, 1 bought) and "name" the currency name.
 */
data class CurrencyAccrualResource(
    var peopleType: Int,
    var currencyName: String,
    var amount: Long,
    var source: String,
    var userId: Long = -1,
    var timestamp: Long = System.currentTimeMillis(),
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("userId", ColumnTypeLong),
            SelectParameter("type", ColumnTypeInt),
            SelectParameter("name", ColumnTypeString),
            SelectParameter("amount", ColumnTypeLong),
            SelectParameter("source", ColumnTypeString),
            SelectParameter("timestamp", ColumnTypeLong)
        )

        /**
         * timestamp comes from the row, not the clock, so a stored accrual keeps the time it was
         * created. name and source are read as non-null strings, and any other SqlValue type
         * throws ClassCastException.
         */
        fun init(records: SelectRecords): DbModel = CurrencyAccrualResource(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            userId = (records.getEventValue("userId") as SqlValue.Long).aLong,
            peopleType = (records.getEventValue("type") as SqlValue.Int).anInt,
            currencyName = (records.getEventValue("name") as SqlValue.String).string,
            amount = (records.getEventValue("amount") as SqlValue.Long).aLong,
            source = (records.getEventValue("source") as SqlValue.String).string,
            timestamp = (records.getEventValue("timestamp") as SqlValue.Long).aLong
        )
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * For example, 50 of "gold" bought from "shop" by user 3 is written as userId 3, type 1, name
     * gold, amount 50, source shop and the construction time. idKey is never part of this list.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("userId", SqlValue.Long(userId)),
        EventParam("type", SqlValue.Int(peopleType)),
        EventParam("name", SqlValue.String(currencyName)),
        EventParam("amount", SqlValue.Long(amount)),
        EventParam("source", SqlValue.String(source)),
        EventParam("timestamp", SqlValue.Long(timestamp))
    )

    /**
     * Only names present in the list are applied, and every other field keeps its value. Each cast
     * must match the type that column is declared with in getColumnsTypes.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("userId")?.let { userId = (it.value as SqlValue.Long).aLong }
        eventParams.containsName("type")?.let { peopleType = (it.value as SqlValue.Int).anInt }
        eventParams.containsName("name")?.let { currencyName = (it.value as SqlValue.String).string }
        eventParams.containsName("amount")?.let { amount = (it.value as SqlValue.Long).aLong }
        eventParams.containsName("source")?.let { source = (it.value as SqlValue.String).string }
        eventParams.containsName("timestamp")?.let { timestamp = (it.value as SqlValue.Long).aLong }
    }
}
