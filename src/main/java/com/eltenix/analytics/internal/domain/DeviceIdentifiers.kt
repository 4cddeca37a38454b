/*
 * Maps one row of the deviceIdentifiers table to and from the storage layer's SqlValue types.
 * Reads go through the companion's column list and init. Writes go through toList and updateData,
 * which apply changes in place. The row id travels as _id only in reads; it is held in idKey and
 * is never part of the written values. A new object has projectId and idKey of -1 until they are
 * set.
 */
package com.eltenix.analytics.internal.domain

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
 * A row of the deviceIdentifiers table: the device and backend ids of a project.
 */
data class DeviceIdentifiers(
    var projectId: Long = -1,
    var deviceIdentifier: String? = null,
    var previousDeviceIdentifier: String? = null,
    var eltenixId: Long? = null,
    var crossPlatformEltenixId: Long? = null,
    var uuid: String? = null,
    var eltenixIdTimestamp: Long? = null,
    var isValid: Boolean = true,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        /**
         * Each column type here pairs with the SqlValue subtype that init casts it to and that
         * toList writes, so changing one column means changing all three places.
         */
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("projectId", ColumnTypeLong),
            SelectParameter("deviceIdentifier", ColumnTypeStringOrNull),
            SelectParameter("previousDeviceIdentifier", ColumnTypeStringOrNull),
            SelectParameter("eltenixId", ColumnTypeLongOrNull),
            SelectParameter("crossPlatformEltenixId", ColumnTypeLongOrNull),
            SelectParameter("uuid", ColumnTypeStringOrNull),
            SelectParameter("eltenixIdTimestamp", ColumnTypeLongOrNull),
            SelectParameter("isValid", ColumnTypeBoolean)
        )

        /**
         * Each as cast throws if the stored value is of another SqlValue subtype; nothing falls
         * back to the field defaults.
         */
        fun init(records: SelectRecords): DbModel = DeviceIdentifiers(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            projectId = (records.getEventValue("projectId") as SqlValue.Long).aLong,
            deviceIdentifier = (records.getEventValue("deviceIdentifier") as SqlValue.StringOrNull).string,
            previousDeviceIdentifier = (records.getEventValue("previousDeviceIdentifier") as SqlValue.StringOrNull).string,
            eltenixId = (records.getEventValue("eltenixId") as SqlValue.LongOrNull).aLong,
            crossPlatformEltenixId = (records.getEventValue("crossPlatformEltenixId") as SqlValue.LongOrNull).aLong,
            uuid = (records.getEventValue("uuid") as SqlValue.StringOrNull).string,
            eltenixIdTimestamp = (records.getEventValue("eltenixIdTimestamp") as SqlValue.LongOrNull).aLong,
            isValid = (records.getEventValue("isValid") as SqlValue.Boolean).aBoolean
        )
    }

    /**
     * The instance form of the companion's list, so the storage layer can ask any DbModel for its
     * columns.
     */
    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * _id is left out, so the written values never carry the row id; it lives only in idKey.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("projectId", SqlValue.Long(projectId)),
        EventParam("deviceIdentifier", SqlValue.StringOrNull(deviceIdentifier)),
        EventParam("previousDeviceIdentifier", SqlValue.StringOrNull(previousDeviceIdentifier)),
        EventParam("eltenixId", SqlValue.LongOrNull(eltenixId)),
        EventParam("crossPlatformEltenixId", SqlValue.LongOrNull(crossPlatformEltenixId)),
        EventParam("uuid", SqlValue.StringOrNull(uuid)),
        EventParam("eltenixIdTimestamp", SqlValue.LongOrNull(eltenixIdTimestamp)),
        EventParam("isValid", SqlValue.Boolean(isValid))
    )

    /**
     * Only names present in eventParams change a field. E.g. a list holding just eltenixId and
     * eltenixIdTimestamp updates those two and leaves deviceIdentifier and isValid as they were. A
     * present LongOrNull or StringOrNull holding null clears its field.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("projectId")?.let { projectId = (it.value as SqlValue.Long).aLong }
        eventParams.containsName("deviceIdentifier")?.let { deviceIdentifier = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("previousDeviceIdentifier")?.let { previousDeviceIdentifier = (it.value as SqlValue.StringOrNull).string }
        // The cast throws if eltenixId arrives as another SqlValue subtype, such as a non-null
        // Long.
        eventParams.containsName("eltenixId")?.let { eltenixId = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("crossPlatformEltenixId")?.let { crossPlatformEltenixId = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("uuid")?.let { uuid = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("eltenixIdTimestamp")?.let { eltenixIdTimestamp = (it.value as SqlValue.LongOrNull).aLong }
        // isValid is read from a SqlValue.Boolean; any other subtype under this name throws.
        eventParams.containsName("isValid")?.let { isValid = (it.value as SqlValue.Boolean).aBoolean }
    }
}
