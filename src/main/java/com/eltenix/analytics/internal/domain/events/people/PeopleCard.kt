/*
 * Maps a person's property card to and from a database row. init rebuilds a card from a selected
 * row, decoding the json column into properties and changedKeys from a JSON array. toList goes the
 * other way and re-serializes properties rather than copying the json field. updateData merges
 * incoming column values through toList, then reads every column back into the fields, so json and
 * properties stay consistent.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeBoolean
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeString
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * The -1 defaults mark a card that was not read from a row; idKey is set only by init, because
 * toList never writes _id.
 */
data class PeopleCard(
    override var idKey: Long = -1,
    var userId: Long = -1,
    var json: String = "",
    var properties: MutableMap<String, PeopleParameter> = mutableMapOf(),
    var changedKeys: MutableList<String> = mutableListOf(),
    var updated: Boolean = false,
    var cleared: Boolean = false
) : DbModel() {
    companion object {

        fun getColumnsTypes(): List<SelectParameter> {
            return listOf(
                SelectParameter("_id", ColumnTypeLong),
                SelectParameter("userId", ColumnTypeLong),
                SelectParameter("json", ColumnTypeString),
                SelectParameter("changedKeys", ColumnTypeString),
                SelectParameter("updated", ColumnTypeBoolean),
                SelectParameter("cleared", ColumnTypeBoolean)
            )
        }

        /**
         * Each column is cast to the SqlValue subtype listed in getColumnsTypes, so a column
         * holding another type makes the cast throw ClassCastException.
         */
        fun init(records: SelectRecords): DbModel =
            records.run {
                val jsonProperties = (getEventValue("json") as SqlValue.String).string
                val changedKeys = (getEventValue("changedKeys") as SqlValue.String).string
                PeopleCard(
                    idKey = (getEventValue("_id") as SqlValue.Long).aLong,
                    userId = (getEventValue("userId") as SqlValue.Long).aLong,
                    json = jsonProperties,
                    properties = fromJson(jsonProperties),
                    changedKeys = getChangedKeys(changedKeys),
                    updated = (getEventValue("updated") as SqlValue.Boolean).aBoolean,
                    cleared = (getEventValue("cleared") as SqlValue.Boolean).aBoolean
                )
            }
    }

    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * properties, not json, is serialized here, so edits made to the map are saved even when the
     * json field is out of date.
     */
    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", SqlValue.Long(userId)),
            EventParam("json", SqlValue.String(properties.json())),
            EventParam("changedKeys", SqlValue.String(json(changedKeys))),
            EventParam("updated", SqlValue.Boolean(updated)),
            EventParam("cleared", SqlValue.Boolean(cleared))
        )
    }

    override fun updateData(eventParams: List<EventParam>) {
        val thisList = toList()
        eventParams.forEach {
            // Incoming names that are absent from toList, such as _id, are dropped; a matching
            // entry is overwritten only when its value differs.
            thisList.firstOrNull { item -> item.name == it.name && item.value != it.value }
                ?.run {
                    value = it.value
                }
        }
        // Every column is read back whether it changed or not; writing json also reparses
        // properties, so both fields describe the same data.
        thisList.containsName("userId")?.run { (value as SqlValue.Long).run { userId = aLong } }
        thisList.containsName("json")?.run { (value as SqlValue.String).run { json = string; properties = fromJson(string) } }
        thisList.containsName("changedKeys")?.run { (value as SqlValue.String).run { changedKeys = getChangedKeys(string) } }
        thisList.containsName("updated")?.run { (value as SqlValue.Boolean).run { updated = aBoolean } }
        thisList.containsName("cleared")?.run { (value as SqlValue.Boolean).run { cleared = aBoolean } }
    }
}
