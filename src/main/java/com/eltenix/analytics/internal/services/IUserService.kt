package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.progressionEvent.Location

/**
 * The users of the project: the active one (the default user until an id is set), its level,
 * progression, marks and backend ids.
 */
internal interface IUserService {
    val activeUser: User
    var userLevel: Int
    val isDefaultUser: Boolean
    val isBalanceSentForActiveUser: Boolean
    val location: Location?
    val inProgressData: List<String>?

    fun updateActiveUser(user: User)
    fun getActiveUserId(): String?
    fun getAllUsers(): List<User>
    fun getInactiveUsers(): List<User>
    fun removeInactiveUsersData(users: List<User>)
    fun activateUser(userId: String)
    fun replaceUserId(user: User, toUserId: String)
    fun hasElteNixIds(): Boolean
    fun needResetElteNixIds(): Boolean
    fun alwaysNeedRequest(): Boolean
    fun changeCurBalanceSentMark(isSent: Boolean)
    fun activateLocation(location: Location)
    fun clearLocation(userChanged: Boolean)
    fun resourceAggregation(isEnable: Boolean)
    fun isTutorialStepMarked(step: Int): Boolean
    fun markTutorialStep(step: Int)
}
