package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger

/**
 * The active user's session, kept in its users row: the session id (the start time in
 * milliseconds), and the last foreground and background times. The active state lives in memory.
 */
internal class ActivityService(
    private val userService: IUserService,
    private val projectService: IProjectService
) : IActivityService {
    override var isActive: Boolean = false
        private set

    override val sessionId: Long?
        get() = userService.activeUser.sessionId

    override val isValidSession: Boolean
        get() {
            val user = userService.activeUser
            return user.sessionId != null && (isActive || isWithinTimeout(user, System.currentTimeMillis()))
        }

    override fun startActivity(): Boolean {
        val user = userService.activeUser
        val now = System.currentTimeMillis()
        val isNewSession = user.sessionId == null || !isWithinTimeout(user, now)
        if (isNewSession) user.sessionId = now
        user.lastForegroundTime = now
        userService.updateActiveUser(user)
        isActive = true
        Logger.debug("Session ${user.sessionId} ${if (isNewSession) "started" else "resumed"}")
        return isNewSession
    }

    override fun stopActivity(): Long? {
        if (!isActive) return null
        val user = userService.activeUser
        val now = System.currentTimeMillis()
        user.lastBackgroundTime = now
        userService.updateActiveUser(user)
        isActive = false
        return user.lastForegroundTime?.let { (now - it) / 1000 }
    }

    override fun updateLastBackgroundTime() {
        if (!isActive) return
        val user = userService.activeUser
        user.lastBackgroundTime = System.currentTimeMillis()
        userService.updateActiveUser(user)
    }

    private fun isWithinTimeout(user: User, now: Long): Boolean =
        user.lastBackgroundTime?.let { now - it <= projectService.config.sessionTimeout } ?: false
}
