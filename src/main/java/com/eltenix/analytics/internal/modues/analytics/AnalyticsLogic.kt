/*
 * Turns the SDK's public calls, such as level changes, currency accruals, progression events,
 * referrals and user-id changes, into domain events that are queued through eventsService and
 * flushed through reportService. Every service comes from one IServicesFactory, and
 * prepareCallBacks wires their callbacks (timer ticks, config updates, report sends, people-card
 * changes) back into the same pipeline, most of them wrapped in QueueManager.runIncoming. Most
 * event methods need an open session: they read activityService.sessionId and do nothing when it
 * is null. Startup goes through tryStartSDK into startSDK's ordered sequence, and the started flag
 * together with projectService.trackingAvailable decides whether later enable and disable calls
 * restart, stop or fully start the SDK.
 */
package com.eltenix.analytics.internal.modues.analytics

import android.content.Context

import com.eltenix.analytics.external.DTDTrackingStatus
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.getAccrualType
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.AdImpression
import com.eltenix.analytics.internal.domain.events.Alive
import com.eltenix.analytics.internal.domain.events.CurrentBalance
import com.eltenix.analytics.internal.domain.events.DeviceInfo
import com.eltenix.analytics.internal.domain.events.LevelUp
import com.eltenix.analytics.internal.domain.events.Referral
import com.eltenix.analytics.internal.domain.events.TrackingStatus
import com.eltenix.analytics.internal.domain.events.correncyPayment.VirtualCurrencyPayment
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrual
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResource
import com.eltenix.analytics.internal.domain.events.currencyAccrual.LevelResourceType
import com.eltenix.analytics.internal.domain.events.customEvent.CustomEvent
import com.eltenix.analytics.internal.domain.events.progressionEvent.Location
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionEvent
import com.eltenix.analytics.internal.domain.events.progressionEvent.ProgressionParameter
import com.eltenix.analytics.internal.domain.events.session.SessionStart
import com.eltenix.analytics.internal.domain.events.session.UserEngagement
import com.eltenix.analytics.internal.domain.events.socialNetwork.SocialConnect
import com.eltenix.analytics.internal.domain.events.socialNetwork.SocialPost
import com.eltenix.analytics.internal.domain.events.tutorial.Tutorial
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.utils.IService
import com.eltenix.analytics.internal.utils.Service
import com.eltenix.analytics.internal.validator.Validator
import kotlin.math.ceil

/**
 * Implements IAnalyticLogic on top of the factory's services; the Context is used only to build
 * sessionService from its application context.
 */
internal class AnalyticsLogic(val servicesFactory: IServicesFactory, private val context: Context) :
    IAnalyticLogic {

    /**
     * Service handles are read once from the factory at construction; the internal ones can be
     * reached by other code in this module.
     */
    internal val projectService = servicesFactory.projectService
    private val userService = servicesFactory.userService
    internal val activityService = servicesFactory.activityService
    private val analyticsConfigService = servicesFactory.analyticsConfigService
    private val currencyAccrualService = servicesFactory.currencyAccrualService
    internal val eventsService = servicesFactory.eventsService
    internal val reportService = servicesFactory.reportService
    private val levelResourceService = servicesFactory.levelResourceService
    internal val timerService = servicesFactory.timerService
    internal val peopleService = servicesFactory.peopleService
    internal val subscriptionService = servicesFactory.subscriptionService
    /**
     * Started at the top of every startActivity call and stopped only inside stopActivity when an
     * activity was active.
     */
    private var sessionService: IService = Service(context.applicationContext)

    /**
     * Identifiers listener supplied by the caller; setOnBackendIdentifiersUpdate also hands it to
     * analyticsConfigService, and forceUpdate invokes it directly with the known eltenix id.
     */
    private var onBackendIdentifiersUpdate: ((Any?) -> Unit)? = null

    /**
     * Set at the end of startSDK; setTrackingAvailability reads it to choose between a partial
     * restart and a full startSDK.
     */
    private var started = false

    /**
     * Emits a CurrencyAccrual for the active user, but only when a session exists and accruals are
     * pending. levelUp, setCurrentLevel, stopActivity and setUserId call it before they change
     * level, session or user, so pending amounts are reported under the old state.
     */
    internal fun addCurrencyAccrual() {
        activityService.sessionId?.toLong()?.let { sessionId ->
            if (currencyAccrualService.isContainsCurrencyAccrual) {
                // Passes no timestamp or user, so the event uses its default time and the active
                // user's resources are cleared.
                prepareCurrencyAccrualEvent(sessionId, userService.userLevel)
            }
        }
    }

    /**
     * Replays stored accruals for every saved user, ordered by session id with null ids sorted
     * last through Long.MAX_VALUE and then skipped by the let. For example, users with sessions 5,
     * null and 3 are handled as 3 then 5. Each event carries the user's own level and the last
     * created time of its stored accruals, and is attributed to that user.
     */
    private fun addSavedCurrencyAccrualResources() {
        userService.getAllUsers()
            .sortedBy { it.sessionId ?: Long.MAX_VALUE }
            .forEach { user ->
                user.sessionId?.let { sessionId ->
                    currencyAccrualService.getLastCreatedTime(user)?.let { lastCreatedTime ->
                        prepareCurrencyAccrualEvent(sessionId.toLong(), user.level, lastCreatedTime.toLong(), user)
                    }
                }
        }
    }

    /**
     * Registers the handler for SDK config updates; the work runs on the incoming queue.
     */
    private fun prepareConfigCallback() {
        analyticsConfigService.setOnSdkConfigUpdate { config ->
            QueueManager.runIncoming {
                // The history-reset decision is taken before applyConfig runs, so it is not
                // affected by anything applyConfig changes; the mark itself is reset only
                // afterwards.
                val historyNeedReset = subscriptionService.isHistoryNeedReset(config)
                projectService.applyConfig(config)
                if (projectService.checkIfNeedRemoveUsersData()) {
                    removeInactiveUsers()
                }

                if (historyNeedReset) {
                    subscriptionService.resetHistoryMark()
                }

                // reset all timers
                timerService.resetTimers()
            }
        }
    }

    /**
     * Builds a CurrencyAccrual from earned and bought resources, with both arrays sized by
     * projectService.numberOfCurrencies. When a user is given, the event is added for that user
     * and only that user's resources are cleared; otherwise the active user is used. A timestamp
     * replaces the event's default only when one is supplied, as in the saved-resource replay.
     */
    private fun prepareCurrencyAccrualEvent(
        sessionId: Long,
        userLevel: Int,
        timestamp: Long? = null,
        user: User? = null
    ) {
        val countOfMoney = projectService.numberOfCurrencies
        val earnedResources = currencyAccrualService.getEarnedResources(countOfMoney, user)
        val boughtResources = currencyAccrualService.getBoughtResources(countOfMoney, user)
        val currencyAccrual = CurrencyAccrual(userLevel, boughtResources, earnedResources, sessionId)
        timestamp?.let { currencyAccrual.timestamp = it }
        if (user != null) {
            // Resources are cleared only after the event has been queued.
            eventsService.addEvent(currencyAccrual, user)
            currencyAccrualService.removeResources(user)
        } else {
            eventsService.addEvent(currencyAccrual)
            currencyAccrualService.removeResourcesForActiveUser()
        }
    }

    /**
     * Both callbacks flush the buffer. A cleared card goes through sendBufferedEvents, which
     * generates a people event with false; filled custom params generate one with true first.
     */
    private fun preparePeopleCardCallback() {
        peopleService.setOnClearedCard {
            sendBufferedEvents()
        }

        peopleService.setOnFilledCustomParams {
            peopleService.generatePeopleEvent(true)
            reportService.sendBufferedEvents()
        }
    }

    /**
     * After every report send, and only while tracking is on and an activity is active, the
     * request and alive timers restart counting from that send.
     */
    private fun prepareReportSendCallback() {
        reportService.setOnReportSendAction {
            QueueManager.runIncoming {
                if (projectService.trackingAvailable && activityService.isActive) {
                    timerService.resetRequestTimer()
                    timerService.resetAliveTimer()
                }
            }
        }
    }

    /**
     * Alive ticks go to sendAlive, accrual ticks emit pending accruals, request ticks build a
     * people event and flush, and activity ticks record the last background time. The full-stack
     * action is not wrapped in runIncoming, so it flushes on whichever thread eventsService
     * invokes it.
     */
    private fun prepareTimersCallback() {
        // No runIncoming wrapper here because sendAlive queues its own work.
        timerService.setOnAliveTimerTick { sendAlive() }

        timerService.setOnCurrencyAccrualTimerTick {
            QueueManager.runIncoming {
                Logger.debug("Currency accrual timer tick")
                addCurrencyAccrual()
            }
        }

        timerService.setOnRequestTimerTick {
            QueueManager.runIncoming {
                peopleService.generatePeopleEvent(false)
                reportService.sendBufferedEvents()
            }
        }

        timerService.setOnActivityTimerTick {
            QueueManager.runIncoming {
                servicesFactory.activityService.updateLastBackgroundTime()
            }
        }

        eventsService.setOnFullStackAction {
            Logger.debug("There are enough events for dispatching")
            reportService.sendBufferedEvents()
        }
    }

    /**
     * Wipes every stored event, report, level resource and accrual resource; it runs when tracking
     * is switched off.
     */
    private fun removeEventsAndResources() {
        eventsService.removeAllEvents()
        reportService.removeAllReports()
        levelResourceService.removeAllResources()
        currencyAccrualService.removeAllResources()
    }

    /**
     * Removes all users that userService reports as inactive through the shared removeUser path.
     */
    internal fun removeInactiveUsers() {
        removeUser(userService.getInactiveUsers())
    }

    /**
     * An empty list returns before logging. Otherwise per-user data is deleted from every store
     * that keeps it: users, events, accruals, level resources, reports and people data.
     */
    private fun removeUser(inactiveUsers: List<User>) {
        if (inactiveUsers.isEmpty()) return

        // A null userId is logged as an empty string.
        Logger.debug("Remove inactive users ${inactiveUsers.map { it.userId?:"" } }")

        userService.removeInactiveUsersData(inactiveUsers)
        eventsService.removeInactiveUsers(inactiveUsers)
        currencyAccrualService.removeInactiveUsers(inactiveUsers)
        levelResourceService.removeInactiveUsers(inactiveUsers)
        reportService.removeInactiveUsers(inactiveUsers)
        peopleService.removeInactiveUsers(inactiveUsers)
    }

    /**
     * Alive goes through sendFlashEvent instead of eventsService. It is skipped when the validator
     * excludes its event code or when no session exists at tick time.
     */
    private fun sendAlive() {
        QueueManager.runIncoming {
            if (Validator.isExcluded("al", null)) return@runIncoming
            activityService.sessionId?.toLong()?.let {
                val event = Alive(it)
                reportService.sendFlashEvent(event)
            }
        }
    }

    /**
     * Queues a DeviceInfo event unless the validator excludes its event code.
     */
    private fun sendDeviceInfo() {
        if (Validator.isExcluded("di", null)) return

        val deviceConstants = projectService.deviceConstants
        val deviceResolution = projectService.deviceResolution
        // Defaults apply when no AdvertisingId result is available: limited tracking true and no
        // token.
        var limitAdTrackingEnabled = true
        var token: String? = null
        val advertisingId = projectService.advertisingId
        if (advertisingId is AdvertisingIdResult.AdvertisingId) {
            limitAdTrackingEnabled = advertisingId.isLimitAdTrackingEnabled
            token = advertisingId.token
        }

        val deviceIdentifiers = projectService.deviceIdentifiers
        // isRooted is sent as 1 or 0.
        val deviceInfo = DeviceInfo(
            deviceConstants.deviceVersionKey, deviceConstants.osKey, deviceResolution.screenDPI,
            deviceResolution.screenResolution, deviceResolution.screenInches, deviceConstants.manufacturer,
            deviceConstants.model, deviceConstants.timezoneOffset, if (deviceConstants.isRooted) 1 else 0,
            limitAdTrackingEnabled, deviceConstants.userAgent,
            null, token, deviceIdentifiers.uuid, null,
            deviceConstants.deviceType
        )
        // androidId and instanceId are filled only when the platform owner is not Other; otherwise
        // they keep whatever DeviceInfo's constructor set.
        if (projectService.deviceOwner != DTDPlatformOwner.Other) {
            deviceInfo.androidId = deviceConstants.androidId
            deviceInfo.instanceId = deviceConstants.odin
        }
        eventsService.addEvent(deviceInfo)
    }

    /**
     * Sends the stored referrer at most once across the project, using isRefererSent, and only
     * when a session exists.
     */
    private fun sendReferrer() {
        if (Validator.isExcluded("rf", null)) return
        if (projectService.isRefererSent) return
        activityService.sessionId?.toLong()?.let { sessionId ->
            projectService.getReferrerData { encryptedSource ->
                val referral = Referral(sessionId, null, encryptedSource)
                eventsService.addEvent(referral)
                reportService.sendBufferedEvents()
                projectService.isRefererSent = true
            }
        }
    }

    /**
     * Ordered startup. It refuses to run when an activity is already active. Saved accruals and
     * device info are queued before startActivity opens a session, and the referrer step runs
     * after it because sendReferrer needs a sessionId. Buffered events are flushed before the
     * validator and config are refreshed.
     */
    private fun startSDK() {
        if (started) {
            Logger.error("The SDK is already running!")
        }
        if (activityService.isActive) {
            Logger.error("Activity cannot be launched before the SDK starts!")
            return
        }

        addSavedCurrencyAccrualResources()                   // 1
        sendDeviceInfo()                                     // 2
        startActivity()                                      // 3
        sendReferrer()                                       // 4
        peopleService.generatePeopleEvent(true)   // 5
        reportService.sendBufferedEvents()                   // 5.5
        projectService.updateValidator()                     // 6
        analyticsConfigService.receiveAnalyticsConfig()      // 7

        // Known eltenix ids are pushed to the identifiers callback right away. Otherwise, or when
        // a reset or forced request is flagged, they are requested from the backend.
        if (userService.hasElteNixIds() && !userService.needResetElteNixIds() && !userService.alwaysNeedRequest()) // if user already has eltenix ids
            forceUpdate()                                    // 8
        else
            (analyticsConfigService.receiveUserBackendIds()) // or 9
        started = true
    }

    /**
     * Dropped silently without a session; the current inProgressData is attached.
     */
    override fun adImpression(network: String, ecpm: Double, adType: String?, sdkVersion: String?) {
        activityService.sessionId?.toLong()?.run {
            eventsService.addEvent(
                AdImpression(this, network, ecpm, "sdk", adType, sdkVersion, userService.inProgressData)
            )
        }
    }

    /**
     * Acts only on real transitions: Enable while already enabled, or Disable while already
     * disabled, changes nothing. Unlike setTrackingAvailability, enabling here neither starts the
     * SDK nor opens an activity, and disabling clears storage and stops timers without queuing
     * TrackingStatus(false).
     */
    override fun applyAnalyticsConfiguration(validConfiguration: DTDAnalyticsConfiguration) {
        val trackingAvailability = validConfiguration.trackingAvailability
        if (!projectService.trackingAvailable && trackingAvailability == DTDTrackingStatus.Enable) {
            projectService.trackingAvailable = true
            eventsService.addEvent(TrackingStatus(true))
        }
        if (projectService.trackingAvailable && trackingAvailability == DTDTrackingStatus.Disable) {
            removeEventsAndResources()
            timerService.stopTimers()
            projectService.trackingAvailable = false
            analyticsConfigService.invalidateUserBackendIds()
        }

        // A level in the configuration is applied through setCurrentLevel after conversion to Int,
        // so a level change emits pending accruals.
        validConfiguration.currentLevel?.let {
            setCurrentLevel(it.toInt())
        }
    }

    /**
     * Needs no session and sends nothing right away. The amount is stored twice: as a level
     * resource, for LevelUp totals, and as an accrual resource, for the next CurrencyAccrual
     * event.
     */
    override fun currencyAccrual(
        currencyName: String,
        amount: Int,
        source: String,
        accrualType: DTDAccrualType
    ) {
        levelResourceService.addLevelResource(
            LevelResource(
                paymentType = LevelResourceType.fromLong(accrualType.value),
                currencyName = currencyName,
                amount = amount.toLong()
            )
        )
        currencyAccrualService.addCurrencyAccrual(
            CurrencyAccrualResource(
                peopleType = getAccrualType(accrualType.value),
                currencyName = currencyName,
                amount = amount.toLong(),
                source = source
            )
        )
    }

    /**
     * Sent at most once per mark for the active user. Without a session the call is ignored and
     * the mark is left unset, so a later call can still send.
     */
    override fun currentBalance(balances: MutableMap<String, Long>) {
        activityService.sessionId?.let {
            if (userService.isBalanceSentForActiveUser) {
                Logger.warning("The CurrentBalance event is already sent, in this game session")
                return
            }

            eventsService.addEvent(CurrentBalance(it, balances, userService.userLevel))
            // setUserId resets this mark to false when it switches away from a counted,
            // non-default user.
            userService.changeCurBalanceSentMark(true)
        }
    }

    /**
     * Dropped without a session; the event records the user's current level and inProgressData.
     */
    override fun customEvent(eventName: String, parameters: Map<String, Any>) {
        activityService.sessionId?.let {
            eventsService.addEvent(
                CustomEvent(
                    userService.userLevel, it, eventName, parameters, userService.inProgressData
                )
            )
        }
    }

    /**
     * Finishes the progression started by startProgressionEvent, which stores it as
     * userService.location. The call must use the same name; otherwise a warning is logged and the
     * location stays.
     */
    override fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters) {
        val location = userService.location
        if (location == null) {
            Logger.warning(
                "Progression event can't be finished!\n" +
                        "\tDoesn't have any started progression events"
            )
            return
        }

        if (location.name != eventName) {
            Logger.warning(
                "Progression event can't be finished!\n" +
                        "\tStarted progression event name is [${location.name}]\n" +
                        "\tCurrent event name is [$eventName]"
            )
            return
        }

        activityService.sessionId?.let { sessionId ->
            val endTime = System.currentTimeMillis()
            // A positive duration from the caller is used as given; otherwise elapsed time since
            // the start is rounded up to whole seconds. Example: a start 1500 ms ago gives 1.5,
            // which becomes 2.
            var duration = parameters.duration
            if (duration <= 0) {
                duration = ceil((endTime - location.timestamp).toDouble() / 1000).toInt()
            }
            eventsService.addEvent(
                ProgressionEvent(
                    sessionId,
                    userService.userLevel,
                    eventName,
                    ProgressionParameter(
                        parameters.successfulCompletion,
                        if (duration == 0) null else duration,
                        location.difficulty,
                        location.source
                    ),
                    parameters.spent,
                    parameters.earned
                )
            )
            peopleService.generatePeopleEvent(false)
            reportService.sendBufferedEvents()
            // The location is cleared only on this path, so without a session nothing is sent and
            // the progression stays open.
            userService.clearLocation(false)
            Logger.info("The ProgressionEvent: [$eventName] is finished")
        }
    }

    /**
     * Pushes the known eltenix id to the listener without a backend request, but only when the
     * identifiers are valid and a listener is set.
     */
    override fun forceUpdate() {
        val identifiers = projectService.deviceIdentifiers
        if (identifiers.isValid)
            onBackendIdentifiersUpdate?.invoke(identifiers.eltenixId)
    }

    override fun getCurrentLevel(completionHandler: (Any?) -> Unit) {
        completionHandler(userService.userLevel)
    }

    override fun getCustomEventParamsCount(): Int {
        return projectService.paramsCount()
    }

    override fun getDeviceId(completionHandler: (Any?) -> Unit) {
        completionHandler(projectService.deviceIdentifiers.deviceIdentifier)
    }

    override fun getObfuscatedAccountId(completionHandler: (Any?) -> Unit) {
        completionHandler(projectService.getObfuscatedAccountId())
    }

    override fun getOnBackendIdentifiersUpdate(): ((Any?) -> Unit)? {
        return onBackendIdentifiersUpdate
    }

    override fun getSDKVersion(completionHandler: (Any?) -> Unit) {
        completionHandler(projectService.sdkVersion)
    }

    override fun getTrackingAvailability(completionHandler: (Any?) -> Unit) {
        completionHandler(projectService.trackingAvailable)
    }

    override fun getUserId(completionHandler: (Any?) -> Unit) {
        // A null active user id is reported as an empty string.
        userService.getActiveUserId()?.also { completionHandler.invoke(it) } ?: completionHandler.invoke("")
    }

    /**
     * Without a session, the new level is stored only while tracking is disabled; with tracking on
     * and no session the call is dropped.
     */
    override fun levelUp(levelId: Int, balances: MutableMap<String, Long>) {
        activityService.sessionId?.let { sessionId ->
            addCurrencyAccrual()
            val userLevel = userService.userLevel
            val levelUpEvent = LevelUp(levelId, sessionId, balances, inProgressData = userService.inProgressData)
            // Spent, earned and bought totals are attached only for a step of exactly one. For
            // example, level 3 to 4 includes them, while 3 to 5, or repeating 3, sends LevelUp
            // without them.
            if (levelId == userLevel + 1) {
                val countOfCurrencies = projectService.numberOfCurrencies
                levelUpEvent.spent = levelResourceService.getSpendResources(countOfCurrencies)
                levelUpEvent.earned = levelResourceService.getEarnedResources(countOfCurrencies)
                levelUpEvent.bought = levelResourceService.getBoughtResources(countOfCurrencies)
            }
            userService.resourceAggregation(true)
            userService.userLevel = levelId
            eventsService.addEvent(levelUpEvent)
            peopleService.generatePeopleEvent(false)
            reportService.sendBufferedEvents()
            // Resources are cleared after the flush, so the next level's totals start empty.
            levelResourceService.removeResourcesForActiveUser()
            currencyAccrualService.removeResourcesForActiveUser()
        } ?: run {
            if (!projectService.trackingAvailable) {
                userService.userLevel = levelId
            }
        }
    }

    /**
     * Registers all service callbacks; none of them fire into this class before this call.
     */
    override fun prepareCallBacks() {
        prepareTimersCallback()
        prepareConfigCallback()
        prepareReportSendCallback()
        preparePeopleCardCallback()
    }

    /**
     * Manual referrer. It shares isRefererSent with sendReferrer, so only the first one to succeed
     * is sent. Without a session the flag stays false.
     */
    override fun referrer(utmData: Map<DTDReferralProperty, String>) {
        if (projectService.isRefererSent) {
            Logger.info("The referrer has been sent")
            return
        }

        activityService.sessionId?.let {
            eventsService.addEvent(
                Referral(
                    it,
                    utmData[DTDReferralProperty.Source],
                    campaign = utmData[DTDReferralProperty.Campaign],
                    content = utmData[DTDReferralProperty.Content],
                    medium = utmData[DTDReferralProperty.Medium],
                    term = utmData[DTDReferralProperty.Term]
                )
            )
            peopleService.generatePeopleEvent(false)
            reportService.sendBufferedEvents()
            projectService.isRefererSent = true
        }
    }

    /**
     * Renames a stored user. fromUserId must exist, and toUserId must differ from it and from the
     * device identifier. When toUserId already belongs to a stored user, that user's data is
     * deleted first.
     */
    override fun replaceUserId(fromUserId: String, toUserId: String) {
        val allUsers = userService.getAllUsers()
        val user = allUsers.find {
            it.userId == fromUserId
        }

        if (user == null) {
            Logger.warning("The userId: [$fromUserId] not found!\n" +
                    "\tReplace not possible!")
            return
        }

        val deviceId = projectService.deviceIdentifiers.deviceIdentifier
        if (toUserId == deviceId) {
            Logger.warning("The toUserId matches the device ID [$deviceId]!\n" +
                    "\tReplace not possible!")
            return
        }

        if (fromUserId == toUserId) {
            Logger.warning("The fromUserId is equal to the toUserId [$toUserId]!\n" +
                    "\tReplace not possible!")
            return
        }

        // Captured before any change so it can be compared after the rename.
        val activeUserId = userService.getActiveUserId()

        allUsers.find { it.userId == toUserId }?.let {
            // When the user to delete is the active one, fromUserId is activated first, so removal
            // never deletes the active user.
            if (activeUserId == toUserId) {
                userService.activateUser(fromUserId)
            }
            removeUser(listOf(it))
        }

        userService.replaceUserId(user, toUserId)

        // Backend ids are requested when the renamed state has none while tracking is on, or when
        // a request is always required.
        if ((!userService.hasElteNixIds() && projectService.trackingAvailable) || userService.alwaysNeedRequest()) {
            analyticsConfigService.receiveUserBackendIds()
        }

        // The open progression is cleared only when the active id actually changed and the current
        // user is counted and not the default user.
        if (!userService.isDefaultUser && projectService.isUserCounting) {
            if (activeUserId != userService.getActiveUserId()) {
                userService.clearLocation(true)
            }
        }

        sendDeviceInfo()
        sendBufferedEvents()
        Logger.info("User: [$fromUserId] renamed to [$toUserId]")
    }


    /**
     * A people event with false is generated before every flush through this path.
     */
    override fun sendBufferedEvents() {
        peopleService.generatePeopleEvent(false)
        reportService.sendBufferedEvents()
    }

    /**
     * A real change emits pending accruals at the old level, flushes, and clears level resources
     * before the new level is stored. Setting the same level, for example 2 to 2, only stores and
     * logs it.
     */
    override fun setCurrentLevel(levelId: Int) {
        val activeUserId = userService.getActiveUserId()
        if (levelId != userService.userLevel) {
            addCurrencyAccrual()
            reportService.sendBufferedEvents()
            levelResourceService.removeResourcesForActiveUser()
            userService.resourceAggregation(false)
        }

        userService.userLevel = levelId
        Logger.info("Set level [$levelId] for user [${activeUserId ?: ""}]")
    }

    override fun setOnBackendIdentifiersUpdate(action: ((Any?) -> Unit)?) {
        onBackendIdentifiersUpdate = action
        analyticsConfigService.setOnIdentifiersUpdate(action)
    }

    /**
     * When the requested state matches the current one, it logs, and when that state is enabled it
     * still queues TrackingStatus(true).
     */
    override fun setTrackingAvailability(trackingAvailability: Boolean) {
        if (projectService.trackingAvailable == trackingAvailability) {
            Logger.info("Tracking status is already ${if (trackingAvailability) "Enable" else "Disable"}")
            if (trackingAvailability) {
                eventsService.addEvent(TrackingStatus(true))
            }

            return
        }

        if (trackingAvailability) {
            // The flag is set before startSDK, because startActivity opens a session only while
            // tracking is available.
            projectService.trackingAvailable = trackingAvailability
            eventsService.addEvent(TrackingStatus(true))

            // After a previous start only the session and backend requests are restarted;
            // otherwise the full startSDK sequence runs.
            if (started) {
                reportService.sendBufferedEvents()
                startActivity()
                analyticsConfigService.receiveAnalyticsConfig()
                analyticsConfigService.receiveUserBackendIds()
            } else {
                startSDK()
            }
        } else {
            // Disabling clears storage first, then stopActivity may queue accrual and engagement
            // events. TrackingStatus(false) is queued and flushed, and the flag is cleared only
            // after that final flush.
            removeEventsAndResources()
            stopActivity()
            eventsService.addEvent(TrackingStatus(false))
            sendBufferedEvents()

            projectService.trackingAvailable = trackingAvailability
            analyticsConfigService.invalidateUserBackendIds()
        }
    }

    /**
     * Does nothing when there is no active user. Rejects a repeated id, the device identifier, and
     * an empty id while the default user is active.
     */
    override fun setUserId(newUserId: String) {
        val activeUserId = userService.getActiveUserId()
        if (activeUserId != null) {
            if (activeUserId == newUserId) {
                Logger.warning("The current userId is equal to the new userId [${newUserId}]!")
                return
            }

            if (newUserId == projectService.deviceIdentifiers.deviceIdentifier) {
                Logger.warning("The userId matches the deviceId [${newUserId}]!\n" +
                        "\tSetting up a userId is not possible")
                return
            }

            if (userService.isDefaultUser && newUserId == "") {
                Logger.warning("The current user is already a default user")
                return
            }

            if (!userService.isDefaultUser && projectService.isUserCounting) {
                userService.changeCurBalanceSentMark(false)
            }

            // For a counted, non-default user the switch closes the old session: accruals are
            // emitted, the activity stops, the new user is activated with a cleared location,
            // device info is queued, and a new session starts before the flush. In every other
            // case the new user is only activated.
            if (!userService.isDefaultUser && projectService.isUserCounting) {
                addCurrencyAccrual()
                stopActivity()
                userService.activateUser(newUserId)
                userService.clearLocation(true)
                sendDeviceInfo()
                startActivity()
                reportService.sendBufferedEvents()
            } else {
                userService.activateUser(newUserId)
            }

            Logger.info("The userId [${activeUserId}] changed to [${
                userService.getActiveUserId() ?: ""
            }]!")

            if (userService.isDefaultUser) {
                Logger.debug("Default user activated!")
            }

            // The same backend-id condition as in replaceUserId, checked for the user just
            // activated.
            if ((!userService.hasElteNixIds() && projectService.trackingAvailable)
                || userService.alwaysNeedRequest()) {
                analyticsConfigService.receiveUserBackendIds()
            }
        }
    }

    /**
     * Dropped without a session.
     */
    override fun socialNetworkConnect(socialNetwork: String) {
        activityService.sessionId?.let { sessionId ->
            eventsService.addEvent(SocialConnect(userService.userLevel, sessionId, socialNetwork, userService.inProgressData))
        }
    }

    override fun socialNetworkPost(socialNetwork: String, reason: String) {
        activityService.sessionId?.let { sessionId ->
            eventsService.addEvent(SocialPost(userService.userLevel, sessionId, socialNetwork, reason, userService.inProgressData))
        }
    }

    /**
     * sessionService starts on every call, even when an activity is already active or tracking is
     * off. SessionStart is queued and flushed only when activityService.startActivity returns true
     * and a session id exists. Timers start whenever tracking is on, even if no new session was
     * opened.
     */
    override fun startActivity() {
        sessionService.startSessionService()

        if (activityService.isActive) return

        if (projectService.trackingAvailable) {
            Logger.debug("Start activity")
            if (activityService.startActivity()) {
                activityService.sessionId?.let { sessionId ->
                    val sessionStart = SessionStart(sessionId, sessionId, userService.userLevel,
                        userService.inProgressData)
                    eventsService.addEvent(sessionStart)
                    reportService.sendBufferedEvents()
                }
            }
            timerService.startTimers()
        } else Logger.info("SDK not active!\n\t Tracking status is Disable!")
    }

    /**
     * Replaces any progression already started, without a warning, and needs no session.
     */
    override fun startProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters) {
        val location = Location(
            eventName,
            parameters.source,
            parameters.difficulty,
        )
        userService.activateLocation(location)
    }

    /**
     * Does nothing unless an activity is active. Accruals and the people event are produced while
     * the session still exists. The session id is read before activityService.stopActivity is
     * called.
     */
    override fun stopActivity() {
        if (activityService.isActive) {
            Logger.debug("Stop activity")
            addCurrencyAccrual()
            peopleService.generatePeopleEvent(false)
            val sessionId = activityService.sessionId
            val engagementTime = activityService.stopActivity()

            if (sessionId != null && engagementTime != null) {
                // Only a positive engagement time produces UserEngagement; zero is logged, and a
                // null session or time is skipped silently.
                if (engagementTime > 0) {
                    val userEngagement = UserEngagement(sessionId, userService.userLevel, engagementTime, userService.inProgressData)
                    eventsService.addEvent(userEngagement)
                } else {
                    Logger.debug("The user engagement event was not generated, session length is zero")
                }
            }

            reportService.sendBufferedEvents()
            timerService.stopTimers()
            sessionService.stopSessionService()
        }
    }

    /**
     * With tracking disabled, TrackingStatus(false) goes out through sendFlashEvent and the
     * startup sequence is skipped.
     */
    override fun tryStartSDK() {
        if (projectService.trackingAvailable) {
            startSDK()
        } else {
            reportService.sendFlashEvent(TrackingStatus(false))
            Logger.info("SDK not active!\n\tTracking status is Disable!")
        }
    }

    /**
     * Each step is recorded once, through the user's tutorial marks. With no session the same
     * "already used" warning is logged even for a new step, and the step stays unmarked.
     */
    override fun tutorial(step: Int) {
        val sessionId = activityService.sessionId
        if (sessionId != null && !userService.isTutorialStepMarked(step)) {
            eventsService.addEvent(
                Tutorial(
                    userService.userLevel,
                    sessionId,
                    step,
                    userService.inProgressData
                )
            )
            userService.markTutorialStep(step)
        } else {
            Logger.warning("Tutorial step [$step] is already used")
        }
    }

    /**
     * Without a session nothing is recorded, not even the level resources. Each spent currency is
     * stored as a Spent level resource for the next LevelUp and copied into a name-to-Long map for
     * the payment event.
     */
    override fun virtualCurrencyPayment(purchaseId: String, purchaseType: String, amount: Int, resources: Map<String, Int>) {
        activityService.sessionId?.let { sessionId ->
            val userLevel = userService.userLevel
            val spentCurrencies = resources.map {
                levelResourceService.addLevelResource(
                    LevelResource(
                        paymentType = LevelResourceType.Spent,
                        currencyName = it.key,
                        amount = it.value.toLong()
                    )
                )
                it.key to it.value.toLong()
            }.toMap()

            eventsService.addEvent(
                VirtualCurrencyPayment(
                    userLevel,
                    sessionId,
                    amount,
                    spentCurrencies,
                    purchaseType,
                    purchaseId,
                    userService.inProgressData
                )
            )
        }
    }
}
