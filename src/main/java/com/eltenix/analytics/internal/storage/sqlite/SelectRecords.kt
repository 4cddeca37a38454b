/*
 * Wraps one row read from the database as a list of named values and turns it into the domain
 * model for a given table. getEventValue looks up a column value by name, and modelCast picks
 * which model's init receives this record based on the table name.
 */
package com.eltenix.analytics.internal.storage.sqlite

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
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
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.reports.Report
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMark
import com.eltenix.analytics.internal.storage.EventParam

data class SelectRecords(val data: List<EventParam>) {

    /**
     * Returns the value of the first parameter with this name, or null when no parameter has it.
     */
    fun getEventValue(name: String) : SqlValue? {
        return data.find { it.name == name }?.value
    }

    fun modelCast(tableName: String): DbModel {
        // Each test asks whether the literal contains tableName, not whether the two are equal,
        // and the first true branch wins. An exact name such as "users" fails "projects" and then
        // matches "users". "abTestExperimentsState" is not contained in "abTestExperiments", so it
        // reaches its own branch. A shorter name that is a substring, such as "Experiments", goes
        // to the first literal containing it, here AbTestsExperiment. A name contained in no
        // literal throws UnsupportedOperationException.
        return when {
            "projects".contains(tableName) -> Project.init(this)
            "users".contains(tableName) -> User.init(this)
            "deviceIdentifiers".contains(tableName) -> DeviceIdentifiers.init(this)
            "events".contains(tableName) -> EventObject.init(this)

            "reports".contains(tableName) -> Report.init(this)

            "currencyAccrualResources".contains(tableName) -> CurrencyAccrualResource.init(this)
            "levelResource".contains(tableName) -> LevelResource.init(this)

            "paymentMarks".contains(tableName) -> PaymentMark.init(this)

            "tutorialMarkEntry".contains(tableName) -> TutorialMark.init(this)

            "peopleCards".contains(tableName) -> PeopleCard.init(this)

            "sdkTools".contains(tableName) -> SdkTools.init(this)
            "elteNixUuid".contains(tableName) -> ElteNixUuid.init(this)

            "subscriptions".contains(tableName) -> SubscriptionInfo.init(this)

            "abTestProject".contains(tableName) -> AbTestsProject.init(this)
            "abTestExperiments".contains(tableName) -> AbTestsExperiment.init(this)
            "abTestExperimentsState".contains(tableName) -> AbTestsExperimentState.init(this)

            "autoPurchasesMarks".contains(tableName) -> AutoPurchasesMark.init(this)
            else -> throw UnsupportedOperationException("DbModel with tableName $tableName has no associated object")
        }
    }

}
