/*
 * Stores currency accruals per users row and reads them back as totals per currency and source.
 * Each add stamps the active user's row id, and every read and delete filters on that userId
 * column. The earned and bought getters share one summing path that differs only in its type
 * filter. Removal works on one user, the active user, a list of users or the whole table.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IStorage
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * Accruals in currencyAccrualResources, each under the users row (_id) that was active when it came.
 * Their type is 0 for earned and 1 for bought.
 */
internal class CurrencyAccrualService(
    private val storage: IStorage,
    private val userService: IUserService
) : ICurrencyAccrualService {
    /**
     * True when the active user has at least one accrual of either type.
     */
    override val isContainsCurrencyAccrual: Boolean
        get() = resources(userService.activeUser).isNotEmpty()

    override fun addCurrencyAccrual(resource: CurrencyAccrualResource) {
        resource.userId = userService.activeUser.idKey
        storage.insert(TABLE, resource)
    }

    /**
     * The newest timestamp among the user's accruals, or null when there are none.
     */
    override fun getLastCreatedTime(user: User): Long? = resources(user).maxOfOrNull { it.timestamp }

    /**
     * A null user means the active user. Example: earned rows gold/quest 5, gold/quest 3,
     * gold/shop 2 and gems/quest 1 with count 1 give {gold: {quest: 8, shop: 2}} when gold is the
     * first currency in the rows storage returns.
     */
    override fun getEarnedResources(count: Int, user: User?): Map<String, Map<String, Long>> = sum(0, count, user)

    override fun getBoughtResources(count: Int, user: User?): Map<String, Map<String, Long>> = sum(1, count, user)

    override fun removeResources(user: User) {
        // Removes accruals of both types for that users row.
        storage.delete(TABLE, listOf(EventParam("userId", SqlValue.Long(user.idKey))))
    }

    override fun removeResourcesForActiveUser() = removeResources(userService.activeUser)

    override fun removeAllResources() {
        storage.delete(TABLE)
    }

    /**
     * Runs one delete per user, so an empty list deletes nothing.
     */
    override fun removeInactiveUsers(users: List<User>) = users.forEach { removeResources(it) }

    /** The amounts of one type summed per currency and source, for the first count currencies. */
    private fun sum(type: Int, count: Int, user: User?): Map<String, Map<String, Long>> =
        resources(user ?: userService.activeUser, EventParam("type", SqlValue.Int(type)))
            .groupBy { it.currencyName }.entries.take(count).associate { (currency, accruals) ->
                currency to accruals.groupingBy { it.source }.fold(0L) { total, resource -> total + resource.amount }
            }

    /**
     * The userId condition always comes first and any extra conditions follow it. Rows that are
     * not CurrencyAccrualResource are dropped.
     */
    private fun resources(user: User, vararg where: EventParam): List<CurrencyAccrualResource> = storage.select(
        TABLE, CurrencyAccrualResource.getColumnsTypes(), listOf(EventParam("userId", SqlValue.Long(user.idKey))) + where
    ).filterIsInstance<CurrencyAccrualResource>()

    private companion object {
        const val TABLE = "currencyAccrualResources"
    }
}
