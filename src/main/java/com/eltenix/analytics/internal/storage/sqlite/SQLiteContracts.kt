/*
 * Holds the SQL that SQLiteBase runs, as constant CREATE TABLE strings and functions that group
 * them by schema version. createTables yields the base tables, and updateV3 through updateV7 add
 * columns or tables. updateV3, updateV5 and updateV6 inspect the live database first, so running
 * them again after their change is in place adds nothing. The caller executes each returned list
 * in order, except for updateV5, which executes its statements itself; every CREATE TABLE uses IF
 * NOT EXISTS, so repeating it leaves existing tables and rows untouched.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns

/**
 * Class includes SQL requests for creating and updating the SQLite database.
 */
internal object SQLiteContracts : BaseColumns {

    /**
     * Lists projects and then users ahead of the tables whose foreign keys point at them.
     */
    internal fun createTables(): List<String> {
        return listOf(
            createTableProjects,
            createUserTable("users"),
            createTableEvents,
            createTableReports,
            createTableLevelResources,
            createTableCurrencyAccrualResources,
            createTableDeviceIdentifiers,
            createElteNixUuidEntry,
            createTablePaymentMarks,
            createTableTutorialMarks,
            createPeopleCardEntry,
            createTableMessagingCategory,
            createSdkToolsTable,
            createSubscriptionTable,
        )
    }

    /**
     * A SELECT * cursor reports its column names even when the table has no rows, so this check
     * also works on a fresh database. When eltenixIdTimestamp is missing, the single ALTER
     * statement is returned; otherwise the list is empty, which keeps a rerun from failing,
     * because ADD COLUMN on an existing column raises an error.
     */
    internal fun updateV3(db: SQLiteDatabase): List<String> {
        val cursor = db.rawQuery("SELECT * FROM deviceIdentifiers", null)
        val names = cursor.columnNames
        cursor.close()
        return if (!names.contains("eltenixIdTimestamp")) {
            listOf(updateIdentifiersTable)
        } else {
            listOf()
        }
    }

    //A/B
    internal fun updateV4(): List<String> {
        // abTestExperimentsState comes after abTestExperiments, whose _id its experimentId column
        // references.
        return listOf(
            createTableAbTestsProject,
            createTableAbTestExperiments,
            createTableAbTestExperimentsState,
        )
    }

    // Rebuilds the users table if it has any index
    internal fun updateV5(db: SQLiteDatabase) {
        var constraint: String = ""
        val indexes = db.rawQuery("PRAGMA INDEX_LIST('users')", null)
        if (indexes.moveToFirst()) {
            do {
                constraint = indexes.getString(indexes.getColumnIndex("name"))
            } while (indexes.moveToNext())
        }
        indexes.close()

        // A users table built by createUserTable declares no UNIQUE column, so it has no index and
        // the rebuild is skipped. Only a users table that carries an index is copied, dropped and
        // replaced, and the replacement has no index, so a second run skips as well.
        if (constraint.isNotEmpty()) {
            db.execSQL(createUserTable("usersTemp"))
            // SELECT * copies by position, so the old users table must have the same number of
            // columns, in the same order, as the layout from createUserTable; a different column
            // count makes this INSERT fail.
            db.execSQL("INSERT INTO usersTemp SELECT * FROM users")
            // The drop comes after the copy, so the old rows are still in users if the INSERT
            // throws.
            db.execSQL("DROP TABLE IF EXISTS users")
            db.execSQL("ALTER TABLE usersTemp RENAME TO users")
        }
    }

    /**
     * Uses the same check as updateV3, for isValid: a table without that column yields one ALTER,
     * and a table that already has it yields an empty list.
     */
    internal fun updateV6(db: SQLiteDatabase): List<String> {
        val cursor = db.rawQuery("SELECT * FROM deviceIdentifiers", null)
        val names = cursor.columnNames
        cursor.close()
        return if (!names.contains("isValid")) {
            listOf(updateIdentifiersTableAddIsValidField)
        } else {
            listOf()
        }
    }

    /**
     * Returns a CREATE TABLE IF NOT EXISTS statement, so unlike the ALTER steps it needs no schema
     * check before running again.
     */
    internal fun updateV7(): List<String> {
        return listOf(createTableAutoPurchasesMarks)
    }

    /**
     * Because applicationKey is UNIQUE, a second row with the same key is rejected. configuration
     * and isMigrated get '{}' and 0 when an insert omits them.
     */
    private const val createTableProjects: String =
        "CREATE TABLE IF NOT EXISTS projects (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "applicationKey TEXT NOT NULL UNIQUE,\n" +
                "activeUserId INTEGER,\n" +
                "trackingAvailable INTEGER,\n" +
                "applicationBundle TEXT,\n" +
                "applicationVersion TEXT,\n" +
                "applicationBuildVersion TEXT,\n" +
                "configuration TEXT DEFAULT '{}' NOT NULL,\n" +
                "isReferralSent TEXT,\n" +
                "savedTime INTEGER,\n" +
                "categoriesVersion INTEGER,\n" +
                "isMigrated INTEGER DEFAULT 0 NOT NULL\n" +
                ");"

    /**
     * tableName goes straight into the SQL, and the only callers pass the literals users and
     * usersTemp. updateV5 relies on this column order when it copies rows with SELECT *.
     */
    private fun createUserTable(tableName: String): String {
        return ("CREATE TABLE IF NOT EXISTS $tableName (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "projectId INTEGER NOT NULL CONSTRAINT users_projects_id_fk REFERENCES projects (_id),\n" +
                "level INTEGER DEFAULT 1 NOT NULL,\n" +
                "sessionId INTEGER,\n" +
                "userId TEXT,\n" +
                "previousUserId TEXT,\n" +
                "lastForegroundTime INTEGER,\n" +
                "lastBackgroundTime INTEGER,\n" +
                "isDefaultUser INTEGER,\n" +
                "isResourceAggregationEnable INTEGER \n" +
                ");")
    }

    /**
     * events, reports, levelResource, currencyAccrualResources, tutorialMarkEntry, peopleCards and
     * abTestExperimentsState link to users through userId, while the tables with a projectId
     * column reference projects.
     */
    private const val createTableEvents: String =
        "CREATE TABLE IF NOT EXISTS events (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "userId INTEGER CONSTRAINT events_users_id_fk REFERENCES users(_id),\n" +
                "code TEXT,\n" +
                "eventJson TEXT\n" +
                ");"

    private const val createTableReports: String =
        "CREATE TABLE IF NOT EXISTS reports (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "userId INTEGER CONSTRAINT reports_users_id_fk REFERENCES users(_id),\n" +
                "packagesJson TEXT,\n" +
                "uuid TEXT DEFAULT '{}' NOT NULL\n" +
                ");"

    private const val createTableLevelResources: String =
        "CREATE TABLE IF NOT EXISTS levelResource (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "userId INTEGER CONSTRAINT levelResource_users_id_fk REFERENCES users(_id),\n" +
                "type INTEGER NOT NULL,\n" +
                "name TEXT,\n" +
                "amount INTEGER NOT NULL\n" +
                ");"

    /**
     * Unlike levelResource, each row also records a source and a required timestamp.
     */
    private const val createTableCurrencyAccrualResources: String =
        "CREATE TABLE IF NOT EXISTS currencyAccrualResources (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "userId INTEGER CONSTRAINT currencyAccrualResources_users_id_fk REFERENCES users(_id),\n" +
                "type INTEGER NOT NULL,\n" +
                "name TEXT,\n" +
                "amount INTEGER NOT NULL,\n" +
                "source TEXT,\n" +
                "timestamp INTEGER NOT NULL\n" +
                ");"

    /**
     * eltenixIdTimestamp and isValid are not declared here. updateV3 and updateV6 add them, and
     * they also run on fresh installs.
     */
    private const val createTableDeviceIdentifiers: String =
        "CREATE TABLE IF NOT EXISTS deviceIdentifiers (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "projectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\n" +
                "deviceIdentifier TEXT,\n" +
                "previousDeviceIdentifier TEXT,\n" +
                "eltenixId INTEGER,\n" +
                "crossPlatformEltenixId INTEGER,\n" +
                "uuid TEXT\n" +
                ");"

    /**
     * No default is given, so rows that exist when this runs read NULL for eltenixIdTimestamp.
     */
    private const val updateIdentifiersTable: String =
        "ALTER TABLE deviceIdentifiers ADD COLUMN eltenixIdTimestamp INTEGER"

    /**
     * DEFAULT 1 gives isValid the value 1 in rows already present and in later inserts that omit
     * it.
     */
    private const val updateIdentifiersTableAddIsValidField: String =
        "ALTER TABLE deviceIdentifiers ADD COLUMN isValid INTEGER DEFAULT 1"

    private const val createElteNixUuidEntry: String =
        "CREATE TABLE IF NOT EXISTS elteNixUuid (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "uuid TEXT\n" +
                ");"

    private const val createTablePaymentMarks: String =
        "CREATE TABLE IF NOT EXISTS paymentMarks (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "projectId INTEGER CONSTRAINT realPaymentMarks_projects_id_fk REFERENCES projects(_id),\n" +
                "orderId TEXT\n" +
                ");"

    /**
     * Has the same layout as paymentMarks but is created by updateV7 rather than by createTables.
     */
    private const val createTableAutoPurchasesMarks: String =
        "CREATE TABLE IF NOT EXISTS autoPurchasesMarks (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "projectId INTEGER CONSTRAINT autoPurchasesMarks_projects_id_fk REFERENCES projects(_id),\n" +
                "orderId TEXT\n" +
                ");"

    private const val createTableTutorialMarks: String =
        "CREATE TABLE IF NOT EXISTS tutorialMarkEntry (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "userId INTEGER CONSTRAINT tutorialMarkEntry_users_id_fk REFERENCES users(_id),\n" +
                "step INTEGER\n" +
                ");"

    /**
     * json defaults to '[]', and updated and cleared default to 0 and can never be NULL.
     */
    private const val createPeopleCardEntry: String =
        "CREATE TABLE IF NOT EXISTS peopleCards (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "userId INTEGER CONSTRAINT peopleCardEntry_users_id_fk REFERENCES  users(_id),\n" +
                "json TEXT DEFAULT '[]',\n" +
                "updated INTEGER DEFAULT 0 NOT NULL,\n" +
                "cleared INTEGER DEFAULT 0 NOT NULL,\n" +
                "changedKeys TEXT\n" +
                ");"

    private const val createTableMessagingCategory: String =
        "CREATE TABLE IF NOT EXISTS messagingCategory (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "identifier TEXT,\n" +
                "buttons TEXT);"

    private const val createSdkToolsTable: String =
        "CREATE TABLE IF NOT EXISTS sdkTools (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "metadata TEXT DEFAULT '[]');"

    private const val createSubscriptionTable: String =
        "CREATE TABLE IF NOT EXISTS subscriptions (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "projectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\n" +
                "alreadySendRestoreEvent INTEGER DEFAULT 0 NOT NULL \n" +
                ");"

    private const val createTableAbTestsProject =
        "CREATE TABLE IF NOT EXISTS abTestProject (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                "projectId INTEGER NOT NULL CONSTRAINT abTests_id_fk REFERENCES projects (_id),\n" +
                "version INTEGER NOT NULL,\n" +
                "userProperties TEXT\n" +
                ");"

    /**
     * isTesting defaults to 0, while the three date columns and the parameters and conditions text
     * are optional.
     */
    private const val createTableAbTestExperiments =
        "CREATE TABLE IF NOT EXISTS abTestExperiments (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "projectId INTEGER NOT NULL CONSTRAINT abtest_experiments_state_id_fk REFERENCES projects (_id),\n" +
                "experimentId INTEGER,\n" +
                "creationDate INTEGER, \n" +
                "updateDate INTEGER, \n" +
                "completionDate INTEGER, \n" +
                "isTesting INTEGER DEFAULT 0 NOT NULL, \n" +
                "parameters TEXT, \n" +
                "conditions TEXT \n" +
                ");"

    /**
     * Each row ties a user to an abTestExperiments row through two foreign keys and stores
     * runAbility and involvement as text.
     */
    private const val createTableAbTestExperimentsState =
        "CREATE TABLE IF NOT EXISTS abTestExperimentsState (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \n" +
                "userId INTEGER CONSTRAINT experimentsStateEntry_users_id_fk REFERENCES users(_id) ,\n" +
                "experimentId INTEGER CONSTRAINT experimentsStateEntry_exp_id_fk REFERENCES abTestExperiments(_id) ,\n" +
                "runAbility TEXT, \n" +
                "involvement TEXT \n" +
                ");"
}
