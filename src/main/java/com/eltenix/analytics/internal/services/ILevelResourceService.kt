/*
 * Declares how level resources of the active user are stored, summed by type and removed.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource

/**
 * Resources spent, earned and bought on the active user's current level.
 */
internal interface ILevelResourceService {
    fun addLevelResource(resource: LevelResource)
    /**
     * Currency name to summed amount, for at most count currencies.
     */
    fun getSpendResources(count: Int): Map<String, Long>
    fun getEarnedResources(count: Int): Map<String, Long>
    fun getBoughtResources(count: Int): Map<String, Long>
    fun removeResourcesForActiveUser()
    fun removeAllResources()
    fun removeInactiveUsers(users: List<User>)
}
