/*
 * Writes the domain models into Storage's tables and reads them back, on a Robolectric application
 * context. Each test inserts models under a table name, then reads rows with select using that
 * model type's column types and checks what comes back. The tests cover the round trip of each
 * listed model, filtering by where parameters, updating one row, and deleting with a
 * RemoverPattern or with no filter. The last test checks that PeopleCard's updateData decodes its
 * changedKeys and json columns.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.SdkTools
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsExperiment
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsExperimentState
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsProject
import com.eltenix.analytics.internal.domain.events.autoPurchases.AutoPurchasesMark
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentMark
import com.eltenix.analytics.internal.domain.events.correncyPayment.SubscriptionInfo
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResourceType
import com.eltenix.analytics.internal.domain.events.people.*
import com.eltenix.analytics.internal.domain.events.reports.Report
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMark
import com.eltenix.analytics.internal.storage.sqlite.RemoverPattern
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    /**
     * JUnit makes a new instance, and so a new Storage, for each test method; the assertions that
     * the first insert gets id 1 expect the tables to start empty.
     */
    private val storage = Storage(RuntimeEnvironment.getApplication())

    @Test
    fun everyModelIsWrittenAndReadBackEqual() {
        // Holds one parameter of each PeopleParameter kind, so the PeopleCard round trip carries
        // every value type through its json column.
        val properties = mutableMapOf<String, PeopleParameter>(
            "s" to PeopleParameterString("x"), "l" to PeopleParameterLong(7), "d" to PeopleParameterDouble(1.5),
            "b" to PeopleParameterBoolean(true), "e" to PeopleParameterEmpty()
        )
        // Pairs each table name with one model of the type stored there; a column written or read
        // wrongly in either direction makes the read-back differ from the model.
        val models = listOf<Pair<String, DbModel>>(
            "projects" to Project("key", 2, 1, "bundle", "1.0", "10", "{\"a\":1}", "true", 5, 3, true),
            "users" to User(1, 4, 9, "u", null, 11, 12, 1, 0),
            "deviceIdentifiers" to DeviceIdentifiers(1, "dev", "old", 21, 22, "uuid", 23, false),
            "events" to EventObject(2, "ce", "{}"),
            "reports" to Report(2, "[]", "id"),
            "currencyAccrualResources" to CurrencyAccrualResource(1, "gold", 30, "shop", 2, 40),
            "levelResource" to LevelResource(LevelResourceType.Spent, "gems", 50, 2),
            "paymentMarks" to PaymentMark(1, "order"),
            "tutorialMarkEntry" to TutorialMark(userId = 2, step = 3),
            "peopleCards" to PeopleCard(-1, 2, properties.json(), properties, mutableListOf("s"), true, false),
            "sdkTools" to SdkTools("[1]"),
            "elteNixUuid" to ElteNixUuid(null),
            "subscriptions" to SubscriptionInfo(1, true),
            "abTestProject" to AbTestsProject(1, 6, "{}"),
            "abTestExperiments" to AbTestsExperiment(1, 7, 8, null, 10, true, "[]", "{}"),
            "abTestExperimentsState" to AbTestsExperimentState(2, 1, "yes", null),
            "autoPurchasesMarks" to AutoPurchasesMark(1, "auto")
        )
        // insert returns the new row id; passing the table name as the message makes a failure
        // show which table broke.
        models.forEach { (table, model) ->
            assertEquals(table, 1L, storage.insert(table, model))
            // single() also fails if the table holds more than the one row just inserted.
            val back = storage.select(table, model.getModelColumnsTypes()).single()
            // TutorialMark is compared through toList() rather than equals; every other model must
            // equal what was read back.
            if (model is TutorialMark) assertEquals(model.toList(), back.toList()) else assertEquals(model, back)
            // The model read back carries its row id in idKey, which for the only row is 1.
            assertEquals(table, 1L, back.idKey)
        }
    }

    @Test
    fun selectKeepsOnlyRowsMatchingEveryWhereParameter() {
        // These rows get ids 1, 2 and 3. Only row 2 has both projectId 2 and userId "a"; row 1
        // matches only the userId and row 3 only the projectId, so the where parameters must all
        // hold together.
        listOf(User(1, userId = "a"), User(2, userId = "a"), User(2, userId = "b")).forEach { storage.insert("users", it) }
        val where = listOf(EventParam("projectId", SqlValue.Long(2)), EventParam("userId", SqlValue.String("a")))
        assertEquals(listOf(2L), storage.select("users", User.getColumnsTypes(), where).map { it.idKey })
    }

    @Test
    fun updateRewritesOnlyTheModelsRow() {
        val first = User(1, userId = "a")
        val second = User(1, userId = "b")
        storage.insert("users", first)
        storage.insert("users", second)
        // update finds the row through first itself, so this test depends on insert having
        // recorded row id 1 on the model.
        first.level = 5
        first.sessionId = 77
        assertEquals(1, storage.update("users", first))
        // select returns both rows in id order, with only the first carrying the new level and
        // sessionId.
        assertEquals(listOf(first, second), storage.select("users", User.getColumnsTypes()))
    }

    @Test
    fun deleteUsesTheRemoverPatternAndTakesAllRowsWithoutWhere() {
        // Three rows with amounts 1, 5 and 9.
        listOf(1L, 5L, 9L).forEach { storage.insert("levelResource", LevelResource(LevelResourceType.Earned, "c", it)) }
        // Less with 5 removes rows whose amount is below 5, here only the amount 1, and returns
        // the count removed.
        assertEquals(1, storage.delete("levelResource", listOf(EventParam("amount", SqlValue.Long(5))), RemoverPattern.Less))
        val left = storage.select("levelResource", LevelResource.getColumnsTypes()).map { (it as LevelResource).amount }
        assertEquals(listOf(5L, 9L), left)
        // With no where parameters every remaining row is deleted: the 5 and the 9 give a count of
        // 2.
        assertEquals(2, storage.delete("levelResource"))

        listOf(5L, 9L).forEach { storage.insert("users", User(1, lastForegroundTime = it)) }
        // A LongOrNull value works with the same pattern: 5 is below 6 and goes, 9 stays.
        assertEquals(1, storage.delete("users", listOf(EventParam("lastForegroundTime", SqlValue.LongOrNull(6))), RemoverPattern.Less))
        assertEquals(listOf(9L), storage.select("users", User.getColumnsTypes()).map { (it as User).lastForegroundTime })
    }

    @Test
    fun peopleCardUpdateDataKeepsTheChangedKeysAndProperties() {
        // The card starts with changedKeys ["a"]. updateData replaces it with the decoded JSON
        // array ["b"] instead of adding to it, and rebuilds properties from the json column.
        val card = PeopleCard(userId = 2, changedKeys = mutableListOf("a"))
        val properties = mutableMapOf<String, PeopleParameter>("b" to PeopleParameterLong(3))
        card.updateData(listOf(EventParam("changedKeys", SqlValue.String("[\"b\"]")), EventParam("json", SqlValue.String(properties.json()))))
        assertEquals(listOf("b"), card.changedKeys)
        assertEquals(properties, card.properties)
    }
}
