/*
 * Stores the current level's resources per users row and sums them by type. Each add stamps the
 * active user's row id. The spent, earned and bought getters share one summing path that reads
 * only the active user's rows. Removal works on the active user, a list of users or the whole
 * table.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResourceType
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IStorage
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * Resources of the current level in levelResource, each under the users row (_id) that was active
 * when it came.
 */
internal class LevelResourceService(
    private val storage: IStorage,
    private val userService: IUserService
) : ILevelResourceService {
    /**
     * The row is bound to the user who is active now. A later user switch does not move it.
     */
    override fun addLevelResource(resource: LevelResource) {
        resource.userId = userService.activeUser.idKey
        storage.insert(TABLE, resource)
    }

    /**
     * Example: spent rows gold 5, gold 3 and gems 2 with count 1 give {gold: 8}. Currencies keep
     * the order of their first row, so which ones survive the count cut depends on the order
     * storage returns.
     */
    override fun getSpendResources(count: Int): Map<String, Long> = sum(LevelResourceType.Spent, count)

    override fun getEarnedResources(count: Int): Map<String, Long> = sum(LevelResourceType.Earned, count)

    override fun getBoughtResources(count: Int): Map<String, Long> = sum(LevelResourceType.Bought, count)

    /**
     * Clears all three types for the active user.
     */
    override fun removeResourcesForActiveUser() = removeResources(userService.activeUser)

    override fun removeAllResources() {
        storage.delete(TABLE)
    }

    /**
     * Runs one delete per user, so an empty list deletes nothing.
     */
    override fun removeInactiveUsers(users: List<User>) = users.forEach { removeResources(it) }

    /**
     * Deletes rows of every type for that users row.
     */
    private fun removeResources(user: User) {
        storage.delete(TABLE, listOf(EventParam("userId", SqlValue.Long(user.idKey))))
    }

    /** The active user's amounts of one type summed per currency, for the first count currencies. */
    private fun sum(type: LevelResourceType, count: Int): Map<String, Long> = storage.select(
        TABLE, LevelResource.getColumnsTypes(), listOf(EventParam("userId", SqlValue.Long(userService.activeUser.idKey)), EventParam("type", SqlValue.Int(type.value)))
    ).filterIsInstance<LevelResource>()
        .groupingBy { it.currencyName }.fold(0L) { total, resource -> total + resource.amount }
        .entries.take(count).associate { it.key to it.value }

    /**
     * Every query and delete in this service targets this table.
     */
    private companion object {
        const val TABLE = "levelResource"
    }
}
