/*
 * Declares how accruals are stored per user, totalled per currency and source, and removed per
 * user or in full.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource

/**
 * Currency accruals stored per user until a CurrencyAccrual event carries their totals per source.
 */
internal interface ICurrencyAccrualService {
    val isContainsCurrencyAccrual: Boolean

    fun addCurrencyAccrual(resource: CurrencyAccrualResource)
    fun getLastCreatedTime(user: User): Long?
    fun getEarnedResources(count: Int, user: User?): Map<String, Map<String, Long>>
    /**
     * Currency name to source to summed amount, for at most count currencies. A null user means
     * the active one.
     */
    fun getBoughtResources(count: Int, user: User?): Map<String, Map<String, Long>>
    fun removeResources(user: User)
    fun removeResourcesForActiveUser()
    fun removeAllResources()
    fun removeInactiveUsers(users: List<User>)
}
