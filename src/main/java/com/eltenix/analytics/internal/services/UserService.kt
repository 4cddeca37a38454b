/*
 * Keeps the project's users in the users table and tracks which one is active, saving that choice
 * in the project row's activeUserId. At construction the active user is read from that id, with a
 * fallback to the default user (userId "", isDefaultUser 1), which is created on demand and then
 * saved as active. Every users query is limited to the current projectId. The current-balance flag
 * and started location are kept only in memory, keyed by row id, and are dropped when inactive
 * users are removed.
 */
package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.progressionEvent.Location
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMark
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IStorage
import com.eltenix.analytics.internal.storage.sqlite.SqlValue

/**
 * The users rows of the project. The active one is named by projects.activeUserId; the default
 * user (userId "") is created and made active when there is none. The current-balance marks and
 * started progressions are kept in memory, per users row id.
 */
internal class UserService(
    private val storage: IStorage,
    private val projectService: IProjectService
) : IUserService {

    /**
     * These marks are lost on restart, and a missing entry counts as not sent.
     */
    private val balanceSentMarks = mutableMapOf<Long, Boolean>()
    private val locations = mutableMapOf<Long, Location>()

    /**
     * This runs during construction, so storage and projectService must already work. A saved
     * activeUserId whose row is gone also falls back to the default user.
     */
    override var activeUser: User = findProject()?.activeUserId?.let { id -> selectUsers(EventParam("_id", SqlValue.Long(id))).firstOrNull() }
        ?: defaultUser().also { setActive(it) }
        private set

    override var userLevel: Int
        get() = activeUser.level
        set(value) {
            activeUser.level = value
            // The active user is changed in place and then its whole row is written back by idKey.
            storage.update(TABLE_USERS, activeUser)
        }

    override val isDefaultUser: Boolean get() = activeUser.isDefaultUser == 1
    override val isBalanceSentForActiveUser: Boolean get() = balanceSentMarks[activeUser.idKey] == true
    override val location: Location? get() = locations[activeUser.idKey]
    override val inProgressData: List<String>? get() = location?.let { listOf(it.name) }

    override fun updateActiveUser(user: User) {
        storage.update(TABLE_USERS, user)
        activeUser = user
    }

    override fun getActiveUserId(): String? = activeUser.userId

    override fun getAllUsers(): List<User> = selectUsers()

    /** None while user counting is on; else every user but the active and the default one. */
    override fun getInactiveUsers(): List<User> =
        if (projectService.isUserCounting) listOf()
        else getAllUsers().filter { it.idKey != activeUser.idKey && it.isDefaultUser != 1 }

    /**
     * Each user's row and tutorial marks are deleted and their in-memory flags forgotten, one user
     * at a time.
     */
    override fun removeInactiveUsersData(users: List<User>) {
        users.forEach { user ->
            storage.delete(TABLE_USERS, listOf(EventParam("_id", SqlValue.Long(user.idKey))))
            storage.delete(TABLE_TUTORIAL_MARKS, listOf(EventParam("userId", SqlValue.Long(user.idKey))))
            balanceSentMarks.remove(user.idKey)
            locations.remove(user.idKey)
        }
    }

    /** "" activates the default user; a new id gets a new user at level 1. */
    override fun activateUser(userId: String) {
        // The lookup by userId skips the default row. For example, with userId "abc" and no
        // matching row, a new non-default row is inserted and gets its idKey from insert.
        val user = if (userId == "") defaultUser()
        else selectUsers(EventParam("userId", SqlValue.StringOrNull(userId))).firstOrNull { it.isDefaultUser != 1 }
            ?: User(projectService.projectId, userId = userId, isDefaultUser = 0).also { storage.insert(TABLE_USERS, it) }
        // Saving the choice first means the next construction resumes with this user.
        setActive(user)
        activeUser = user
    }

    override fun replaceUserId(user: User, toUserId: String) {
        user.previousUserId = user.userId
        user.userId = toUserId
        storage.update(TABLE_USERS, user)
        // The current userId becomes previousUserId, so any earlier previousUserId is overwritten.
        if (user.idKey == activeUser.idKey) activeUser = user
    }

    /**
     * The stored ids must be valid, so an invalid set counts as absent and calls for a reset.
     */
    override fun hasElteNixIds(): Boolean = projectService.deviceIdentifiers.let { it.eltenixId != null && it.isValid }

    override fun needResetElteNixIds(): Boolean = !projectService.deviceIdentifiers.isValid

    override fun alwaysNeedRequest(): Boolean = projectService.config.alwaysRequestBackendIds

    override fun changeCurBalanceSentMark(isSent: Boolean) {
        balanceSentMarks[activeUser.idKey] = isSent
    }

    override fun activateLocation(location: Location) {
        locations[activeUser.idKey] = location
    }

    /**
     * A finished progression clears the active user's; when the user changed, no progression
     * started before goes on.
     */
    override fun clearLocation(userChanged: Boolean) {
        // A change of user drops every user's location, not only the previous user's.
        if (userChanged) locations.clear() else locations.remove(activeUser.idKey)
    }

    override fun resourceAggregation(isEnable: Boolean) {
        activeUser.isResourceAggregationEnable = if (isEnable) 1 else 0
        storage.update(TABLE_USERS, activeUser)
    }

    override fun isTutorialStepMarked(step: Int): Boolean = storage.select(
        TABLE_TUTORIAL_MARKS, TutorialMark.getColumnsTypes(),
        listOf(EventParam("userId", SqlValue.Long(activeUser.idKey)), EventParam("step", SqlValue.Int(step)))
    ).isNotEmpty()

    override fun markTutorialStep(step: Int) {
        storage.insert(TABLE_TUTORIAL_MARKS, TutorialMark(userId = activeUser.idKey, step = step))
    }

    private fun selectUsers(vararg where: EventParam): List<User> = storage.select(
        TABLE_USERS, User.getColumnsTypes(), listOf(EventParam("projectId", SqlValue.Long(projectService.projectId))) + where
    ).map { it as User }

    /**
     * The first default row by _id is used. When there is none, one is inserted for the current
     * project.
     */
    private fun defaultUser(): User = selectUsers(EventParam("isDefaultUser", SqlValue.Int(1))).firstOrNull()
        ?: User(projectService.projectId, userId = "", isDefaultUser = 1).also { storage.insert(TABLE_USERS, it) }

    private fun findProject(): Project? =
        storage.select(TABLE_PROJECTS, Project.getColumnsTypes(), listOf(EventParam("_id", SqlValue.Long(projectService.projectId))))
            .firstOrNull() as Project?

    private fun setActive(user: User) {
        // Without a project row the choice is not saved, and the next construction falls back to
        // the default user.
        findProject()?.let {
            it.activeUserId = user.idKey
            storage.update(TABLE_PROJECTS, it)
        }
    }

    private companion object {
        const val TABLE_PROJECTS = "projects"
        const val TABLE_USERS = "users"
        const val TABLE_TUTORIAL_MARKS = "tutorialMarkEntry"
    }
}
