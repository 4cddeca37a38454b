/*
 * Checks that ProjectService and UserService keep their state in Storage, by building fresh
 * instances over the same application context and reading it back. It also covers how users are
 * activated, renamed and found again. Inactive users are removed only while user counting is off,
 * and tutorial marks are stored per user. The install referrer is handed back through a callback.
 */
package com.eltenix.analytics.internal.services

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails
import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.domain.events.tutorial.TutorialMark
import com.eltenix.analytics.internal.platform.gateway.ApplicationGateway
import com.eltenix.analytics.internal.storage.Storage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ProjectUserServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Shared by every UserService in a test, while project() opens its own Storage. Both sit on
     * the same context, so both see the same data.
     */
    private val storage = Storage(context)

    init {
        // Robolectric's package manager knows no installer for the app until one is set.
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
    }

    /**
     * A new ProjectService each call, so any value a second instance reports must come from
     * storage, not memory.
     */
    private fun project() = ProjectService(Storage(context), ApplicationGateway(context), "key")

    @After
    fun tearDown() {
        InstallReferrerClient.storeReferrerDetails = null
    }

    @Test
    fun projectStateIsKeptAcrossInstances() {
        val first = project()
        assertTrue(first.trackingAvailable)
        assertFalse(first.isRefererSent)
        first.trackingAvailable = false
        first.isRefererSent = true
        // With user counting on, no user data has to be removed. The default BackendConfig()
        // applied later makes the same check answer true.
        first.applyConfig(BackendConfig(eventParamsCount = 7, userCounting = true))
        assertFalse(first.checkIfNeedRemoveUsersData())

        val second = project()
        assertEquals(first.projectId, second.projectId)
        assertFalse(second.trackingAvailable)
        assertTrue(second.isRefererSent)
        assertEquals(7, second.paramsCount())
        assertTrue(second.isUserCounting)
        // The device identifiers, project id and flags set above all survive the switch to a new
        // instance.
        assertEquals(first.deviceIdentifiers, second.deviceIdentifiers)
        second.applyConfig(BackendConfig())
        assertTrue(second.checkIfNeedRemoveUsersData())
    }

    @Test
    fun installReferrerIsHandedBack() {
        InstallReferrerClient.storeReferrerDetails = ReferrerDetails("utm_source=x", 1, 2, false)
        val referrers = ArrayBlockingQueue<String>(1)
        // The callback may come after getReferrerData returns, so the queue waits up to 5 seconds
        // for it.
        project().getReferrerData { referrers.add(it) }
        assertEquals("utm_source=x", referrers.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun usersAreActivatedRenamedAndFoundAgain() {
        val projectService = project()
        val users = UserService(storage, projectService)
        assertTrue(users.isDefaultUser)
        assertEquals("", users.getActiveUserId())
        val deviceAccount = projectService.getObfuscatedAccountId()

        users.activateUser("a")
        users.userLevel = 5
        assertFalse(users.isDefaultUser)
        users.replaceUserId(users.getAllUsers().first { it.userId == "a" }, "b")
        assertEquals("b", users.getActiveUserId())
        assertNotEquals(deviceAccount, projectService.getObfuscatedAccountId())

        // The empty id selects the default user again, and its level is still 1, so level 5 stayed
        // with "b".
        users.activateUser("")
        assertTrue(users.isDefaultUser)
        assertEquals(1, users.userLevel)

        // A new UserService over the same storage starts on the default user, not on the last
        // active one.
        val again = UserService(storage, project())
        assertTrue(again.isDefaultUser)
        again.activateUser("b")
        assertEquals(5, again.userLevel)
        // The stored user keeps its level and the id it was renamed from. Only two users exist:
        // the default one and "b".
        assertEquals("a", again.activeUser.previousUserId)
        assertEquals(2, again.getAllUsers().size)
    }

    @Test
    fun inactiveUsersAreRemovedOnlyWhileUserCountingIsOff() {
        val projectService = project()
        val users = UserService(storage, projectService)
        users.activateUser("old")
        // The mark gives "old" a stored row that removal must delete.
        users.markTutorialStep(1)
        val old = users.activeUser
        users.activateUser("new")
        projectService.applyConfig(BackendConfig(userCounting = true))
        // While user counting is on, no user is reported inactive.
        assertEquals(listOf<Any>(), users.getInactiveUsers())

        projectService.applyConfig(BackendConfig(userCounting = false))
        // With counting off, only "old" is inactive; neither the default user nor the active "new"
        // is listed.
        assertEquals(listOf(old), users.getInactiveUsers())
        users.removeInactiveUsersData(users.getInactiveUsers())
        assertEquals(listOf("", "new"), users.getAllUsers().map { it.userId })
        // The tutorial mark table is empty afterwards, so removing a user also deletes its marks.
        assertEquals(0, storage.select("tutorialMarkEntry", TutorialMark.getColumnsTypes()).size)
    }

    @Test
    fun tutorialStepIsMarkedForTheActiveUser() {
        val users = UserService(storage, project())
        assertFalse(users.isTutorialStepMarked(3))
        users.markTutorialStep(3)
        assertTrue(users.isTutorialStepMarked(3))
        // A mark belongs to the user active when it was made; a different user sees step 3
        // unmarked.
        users.activateUser("other")
        assertFalse(users.isTutorialStepMarked(3))
    }
}
