package com.eltenix.analytics.internal.storage

import android.content.ContentValues
import android.content.Context
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.sqlite.RemoverPattern
import com.eltenix.analytics.internal.storage.sqlite.SQLiteBase
import com.eltenix.analytics.internal.storage.sqlite.SQLiteContracts
import com.eltenix.analytics.internal.storage.sqlite.SelectParameter
import com.eltenix.analytics.internal.storage.sqlite.SelectRecords
import com.eltenix.analytics.internal.storage.sqlite.SqlCommand
import com.eltenix.analytics.internal.storage.sqlite.addValues
import com.eltenix.analytics.internal.storage.sqlite.toStringArray

/**
 * Writes, reads, updates and deletes the models of the tables SQLiteContracts creates.
 */
internal interface IStorage {
    /**
     * Inserts the model's columns, sets model.idKey to the new row id and returns it (-1 on failure).
     */
    fun insert(tableName: String, model: DbModel): Long

    /**
     * The rows matching every where parameter (all rows when empty), in _id order, as models.
     */
    fun select(tableName: String, columns: List<SelectParameter>, where: List<EventParam> = listOf()): List<DbModel>

    /**
     * Writes the model's columns to the row whose _id is model.idKey; returns the rows changed.
     */
    fun update(tableName: String, model: DbModel): Int

    /**
     * Deletes the rows matching every where parameter under removerPattern (all rows when empty);
     * returns the rows deleted.
     */
    fun delete(tableName: String, where: List<EventParam> = listOf(), removerPattern: RemoverPattern = RemoverPattern.Equal): Int
}

internal class Storage(context: Context) : IStorage {
    private val base = SQLiteBase(context, SQLiteContracts)

    override fun insert(tableName: String, model: DbModel): Long {
        val id = base.writableDatabase.insert(tableName, null, ContentValues().addValues(model.toList()))
        model.idKey = id
        return id
    }

    override fun select(tableName: String, columns: List<SelectParameter>, where: List<EventParam>): List<DbModel> {
        val selection = with(SqlCommand) { where.createSelection() }
        val models = mutableListOf<DbModel>()
        base.readableDatabase.query(
            tableName, columns.map { it.columnName }.toTypedArray(), selection, where.toStringArray(), null, null, "_id"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                models.add(SelectRecords(SqlCommand.getRecord(cursor, columns)).modelCast(tableName))
            }
        }
        return models
    }

    override fun update(tableName: String, model: DbModel): Int =
        base.writableDatabase.update(tableName, ContentValues().addValues(model.toList()), "_id = ?", arrayOf(model.idKey.toString()))

    override fun delete(tableName: String, where: List<EventParam>, removerPattern: RemoverPattern): Int {
        val selection = StringBuilder()
        val selectionArgs = mutableListOf<String?>()
        where.forEach { SqlCommand.parseWhereParameter(it, selection, selectionArgs, removerPattern) }
        return base.writableDatabase.delete(tableName, selection.toString(), selectionArgs.toTypedArray())
    }
}
