/*
 * Maps one projects row, keyed by applicationKey, to a Project and back. getColumnsTypes declares
 * the twelve selected columns with their nullability, and init reads a record into a Project by
 * those names. toList gives the eleven writable fields as named params, and updateData applies
 * such params to an existing instance. The column list, init, toList and updateData must name each
 * column the same way and use matching SqlValue variants, since every read and write casts to the
 * variant it expects.
 */
package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeBoolean
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeIntOrNull
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLong
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeLongOrNull
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeString
import com.eltenix.analytics.internal.storage.sqlite.ColumnTypeStringOrNull
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * A row of the projects table, one per application key.
 */
data class Project(
    var applicationKey: String,
    var activeUserId: Long? = null,
    var trackingAvailable: Int? = null,
    var applicationBundle: String? = null,
    var applicationVersion: String? = null,
    var applicationBuildVersion: String? = null,
    var configuration: String = "{}",
    var isReferralSent: String? = null,
    var savedTime: Long? = null,
    var categoriesVersion: Int? = null,
    var isMigrated: Boolean = false,
    override var idKey: Long = -1
) : DbModel() {
    companion object {
        /**
         * Besides _id, only applicationKey, configuration and isMigrated are declared without
         * OrNull. The rest map to nullable properties: for example, a row with no savedTime yields
         * savedTime = null.
         */
        fun getColumnsTypes(): List<SelectParameter> = listOf(
            SelectParameter("_id", ColumnTypeLong),
            SelectParameter("applicationKey", ColumnTypeString),
            SelectParameter("activeUserId", ColumnTypeLongOrNull),
            SelectParameter("trackingAvailable", ColumnTypeIntOrNull),
            SelectParameter("applicationBundle", ColumnTypeStringOrNull),
            SelectParameter("applicationVersion", ColumnTypeStringOrNull),
            SelectParameter("applicationBuildVersion", ColumnTypeStringOrNull),
            SelectParameter("configuration", ColumnTypeString),
            SelectParameter("isReferralSent", ColumnTypeStringOrNull),
            SelectParameter("savedTime", ColumnTypeLongOrNull),
            SelectParameter("categoriesVersion", ColumnTypeIntOrNull),
            SelectParameter("isMigrated", ColumnTypeBoolean)
        )

        /**
         * Named arguments make the order irrelevant, but a value of another SqlValue variant fails
         * its cast with ClassCastException. The "{}" default for configuration applies only to
         * objects built in code, since init always passes the stored string.
         */
        fun init(records: SelectRecords): DbModel = Project(
            idKey = (records.getEventValue("_id") as SqlValue.Long).aLong,
            applicationKey = (records.getEventValue("applicationKey") as SqlValue.String).string,
            activeUserId = (records.getEventValue("activeUserId") as SqlValue.LongOrNull).aLong,
            trackingAvailable = (records.getEventValue("trackingAvailable") as SqlValue.IntOrNull).anInt,
            applicationBundle = (records.getEventValue("applicationBundle") as SqlValue.StringOrNull).string,
            applicationVersion = (records.getEventValue("applicationVersion") as SqlValue.StringOrNull).string,
            applicationBuildVersion = (records.getEventValue("applicationBuildVersion") as SqlValue.StringOrNull).string,
            configuration = (records.getEventValue("configuration") as SqlValue.String).string,
            isReferralSent = (records.getEventValue("isReferralSent") as SqlValue.StringOrNull).string,
            savedTime = (records.getEventValue("savedTime") as SqlValue.LongOrNull).aLong,
            categoriesVersion = (records.getEventValue("categoriesVersion") as SqlValue.IntOrNull).anInt,
            isMigrated = (records.getEventValue("isMigrated") as SqlValue.Boolean).aBoolean
        )
    }

    /**
     * Exposes the companion's column list through the instance, so code holding only a DbModel can
     * get this model's columns.
     */
    override fun getModelColumnsTypes(): List<SelectParameter> = getColumnsTypes()

    /**
     * idKey is not in this list, so writing these params never sets _id. configuration is always
     * written as a non-null String and isMigrated as a Boolean.
     */
    override fun toList(): List<EventParam> = listOf(
        EventParam("applicationKey", SqlValue.String(applicationKey)),
        EventParam("activeUserId", SqlValue.LongOrNull(activeUserId)),
        EventParam("trackingAvailable", SqlValue.IntOrNull(trackingAvailable)),
        EventParam("applicationBundle", SqlValue.StringOrNull(applicationBundle)),
        EventParam("applicationVersion", SqlValue.StringOrNull(applicationVersion)),
        EventParam("applicationBuildVersion", SqlValue.StringOrNull(applicationBuildVersion)),
        EventParam("configuration", SqlValue.String(configuration)),
        EventParam("isReferralSent", SqlValue.StringOrNull(isReferralSent)),
        EventParam("savedTime", SqlValue.LongOrNull(savedTime)),
        EventParam("categoriesVersion", SqlValue.IntOrNull(categoriesVersion)),
        EventParam("isMigrated", SqlValue.Boolean(isMigrated))
    )

    /**
     * Each field is replaced only when containsName yields a param of that name. For example, a
     * list holding just isMigrated = true changes isMigrated and leaves the other ten fields as
     * they were.
     */
    override fun updateData(eventParams: List<EventParam>) {
        eventParams.containsName("applicationKey")?.let { applicationKey = (it.value as SqlValue.String).string }
        // An OrNull param whose value is null sets the field to null, while a missing param keeps
        // the current value.
        eventParams.containsName("activeUserId")?.let { activeUserId = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("trackingAvailable")?.let { trackingAvailable = (it.value as SqlValue.IntOrNull).anInt }
        eventParams.containsName("applicationBundle")?.let { applicationBundle = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("applicationVersion")?.let { applicationVersion = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("applicationBuildVersion")?.let { applicationBuildVersion = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("configuration")?.let { configuration = (it.value as SqlValue.String).string }
        eventParams.containsName("isReferralSent")?.let { isReferralSent = (it.value as SqlValue.StringOrNull).string }
        eventParams.containsName("savedTime")?.let { savedTime = (it.value as SqlValue.LongOrNull).aLong }
        eventParams.containsName("categoriesVersion")?.let { categoriesVersion = (it.value as SqlValue.IntOrNull).anInt }
        eventParams.containsName("isMigrated")?.let { isMigrated = (it.value as SqlValue.Boolean).aBoolean }
    }
}
