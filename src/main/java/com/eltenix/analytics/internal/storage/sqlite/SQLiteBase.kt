/*
 * Opens eltenix.db at schema version 7 and builds its schema from the statements SQLiteContracts
 * supplies. onCreate runs the base CREATE TABLE list and then each versioned step in order.
 * onUpgrade just reruns onCreate, which works on an existing database because every step either
 * uses IF NOT EXISTS or checks the live schema before changing it.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.eltenix.analytics.internal.logger.Logger

/**
 * SQLiteOpenHelper implementation.
 * Based on *SQLiteContracts* implementation.
 */
internal class SQLiteBase(context: Context, private val sqlContract: SQLiteContracts) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        Logger.debug("[Database Module] It's a clean launch of the SDK")
        Logger.debug("[Database Module] Successfully opened connection to database at " + db.path, null)

        sqlContract.createTables().forEach {
            db.execSQL(it)
        }
        // updateV3 queries deviceIdentifiers, so it must run after createTables has made that
        // table.
        sqlContract.updateV3(db).forEach {
            db.execSQL(it)
        }
        sqlContract.updateV4().forEach {
            db.execSQL(it)
        }
        // updateV5 runs its own statements and returns nothing to execute.
        sqlContract.updateV5(db)

        sqlContract.updateV6(db).forEach { db.execSQL(it) }
        sqlContract.updateV7().forEach { db.execSQL(it) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        const val DATABASE_VERSION: Int = 7

        const val DATABASE_NAME: String = "eltenix.db"
    }
}
