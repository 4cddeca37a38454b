/*
 * Gives the public analytics calls a single entry point: each call is queued with
 * QueueManager.runIncoming, checks that an IAnalytics logic object has been supplied, runs its
 * arguments through ValidatorRules, drops event kinds that Validator.isExcluded reports, and only
 * then forwards the cleaned values to that logic object. initialize must be called first to set
 * analyticsLogic and register the background/foreground listener. Until then, every queued method
 * logs an error, and getters answer their handler with a fixed default. The test URL accessors and
 * getCustomEventParamsCount are the exceptions: they run on the caller's thread instead of going
 * through the queue.
 */
package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class AnalyticsProxy : IAnalyticsProxy, IEventController {
    /**
     * Stays null until initialize. Queued blocks read it when they run, not when they are queued.
     * Each block copies it into a local val so that the null check and the later call use the same
     * reference; a mutable property cannot be smart-cast.
     */
    var analyticsLogic: IAnalytics? = null

    // Stops activity tracking in background and resumes it in foreground
    private val lifecycleListener = object : ILifecycle {
        // Queued like the event methods, so the stop is ordered after any calls already waiting.
        // With no logic set, it does nothing and logs no error.
        override fun onEnterBackground() {
            QueueManager.runIncoming {
                analyticsLogic?.stopActivity()
            }
        }

        override fun onEnterForeground() {
            QueueManager.runIncoming {
                analyticsLogic?.startActivity()
            }
        }
    }

    /**
     * The field is assigned directly, not through the queue, so blocks that are still waiting see
     * the new value when they run.
     */
    override fun initialize(analyticsLogic: IAnalytics, lifecycleRepository: ILifecycleRepository) {
        this.analyticsLogic = analyticsLogic
        lifecycleRepository.addLifeCycleListener(lifecycleListener)
    }

    /**
     * validateUserId returns the id to use, or null if it is rejected. On null, the cancellation
     * notice is sent and setUserId is never reached. No exclusion check applies to user ids.
     */
    override fun setUserId(newUserId: String) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("SetUserId")
            } else {
                ValidatorRules.validateUserId("SetUserId", newUserId)?.let {
                    analytics.setUserId(it)
                } ?: run {
                    ValidatorRules.notifyThatMethodExecutionWasCanceled("SetUserId")
                }
            }
        }
    }

    /**
     * Without logic, the handler still gets an answer ("" here) before the error is logged, so
     * callers waiting on it are not left hanging. The other id and version getters follow the same
     * pattern.
     */
    override fun getUserId(completionHandler: (id: Any?) -> Unit) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                completionHandler("")
                validateInitialization("getUserId")
            } else {
                analytics.getUserId(completionHandler)
            }
        }
    }

    override fun getDeviceId(completionHandler: (id: Any?) -> Unit) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                completionHandler("")
                validateInitialization("getDeviceId")
            } else {
                analytics.getDeviceId(completionHandler)
            }
        }
    }

    override fun getSDKVersion(completionHandler: (version: Any?) -> Unit) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                completionHandler("")
                validateInitialization("getSDKVersion")
            } else {
                analytics.getSDKVersion(completionHandler)
            }
        }
    }

    override fun getObfuscatedAccountId(completionHandler: (id: Any?) -> Unit) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                completionHandler("")
                validateInitialization("getObfuscatedAccountId")
            } else {
                analytics.getObfuscatedAccountId(completionHandler)
            }
        }
    }

    /**
     * The validated result supplies the name and source, while the amount is forwarded as passed.
     * Exclusion is tested under key "ca" with the raw source, not the validated one. A failed
     * validation returns silently, with no cancellation notice.
     */
    override fun currencyAccrual(currencyName: String, currencyAmount: Int, source: String, accrualType: DTDAccrualType) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("currencyAccrual")
            } else {
                ValidatorRules.validateCurrencyAccrual(currencyName, currencyAmount, source)?.let {
                    // Only reached after validation has succeeded, so any validation messages are
                    // emitted even when the event ends up excluded.
                    if (Validator.isExcluded("ca", source)) {
                        return@runIncoming
                    }
                    analytics.currencyAccrual(it.currencyName, currencyAmount, it.source, accrualType)
                } ?: run {
                    return@runIncoming
                }
            }
        }
    }

    /**
     * Validation runs before the exclusion check, so its messages appear even for an excluded
     * event. A null result from validation is skipped silently.
     */
    override fun currentBalance(balances: Map<String, Long>) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("currentBalance")
            } else {
                val validBalances = ValidatorRules.validateCurrentBalance(balances)
                if (Validator.isExcluded("cb", null)) {
                    return@runIncoming
                }
                validBalances?.let {
                    analytics.currentBalance(it)
                }
            }
        }
    }

    /**
     * resources.toMap() hands the validator a separate map instance. The forwarded resources come
     * from the validator's boundedResources, not from the caller's map.
     */
    override fun virtualCurrencyPayment(purchaseId: String, purchaseType: String, purchaseAmount: Int, resources: Map<String, Int>) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("virtualCurrencyPayment")
            } else {
                ValidatorRules.validateVirtualCurrencyPayment(purchaseId, purchaseType, purchaseAmount, resources.toMap())?.let {
                    if (Validator.isExcluded("vp", purchaseId)) {
                        return@runIncoming
                    }
                    analytics.virtualCurrencyPayment(it.purchaseId, it.purchaseType, purchaseAmount, it.boundedResources)
                } ?: run {
                    return@runIncoming
                }
            }
        }
    }

    /**
     * Same order as currentBalance: validate first, then check exclusion under "lu", then forward
     * only a non-null balance map. The level itself is forwarded unchanged.
     */
    override fun levelUp(level: Int, balances: Map<String, Long>) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("levelUp")
            } else {
                val validBalances = ValidatorRules.validateLevelUp(level, balances.toMap())
                if (Validator.isExcluded("lu", null)) {
                    return@runIncoming
                }
                validBalances?.let {
                    analytics.levelUp(level, it)
                }
            }
        }
    }

    /**
     * The default answer here is 0 rather than "".
     */
    override fun getCurrentLevel(completionHandler: (level: Any?) -> Unit) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                completionHandler(0)
                validateInitialization("getCurrentLevel")
            } else {
                analytics.getCurrentLevel(completionHandler)
            }
        }
    }

    override fun setCurrentLevel(currentLevel: Int) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("setCurrentLevel")
            } else {
                // Accepts 1 through 2147483646, which is one less than Int.MAX_VALUE. For example,
                // 0 or Int.MAX_VALUE fails and triggers the cancellation notice.
                if (Validator.inInterval("SetCurrentLevel", "The level argument value", currentLevel, 1, 2147483646)) {
                    analytics.setCurrentLevel(currentLevel)
                } else {
                    ValidatorRules.notifyThatMethodExecutionWasCanceled("SetCurrentLevel")
                }
            }
        }
    }

    override fun startProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("startProgressionEvent")
            } else {
                // Validation works on a clone, so whatever it does to the parameters stays off the
                // caller's object. The original eventName is forwarded together with the validated
                // parameters.
                val params = parameters.clone()
                ValidatorRules.validateStartProgressionEvent(eventName, params)?.let {
                    if (Validator.isExcluded("pe", eventName)) {
                        return@runIncoming
                    }
                    analytics.startProgressionEvent(eventName, it)
                } ?: run {
                    return@runIncoming
                }
            }
        }
    }

    /**
     * Shares the "pe" exclusion key with startProgressionEvent, so excluding one also excludes the
     * other for the same raw event name. Unlike start, it forwards the validated name,
     * it.eventName.
     */
    override fun finishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("finishProgressionEvent")
            } else {
                val params = parameters.clone()
                ValidatorRules.validateFinishProgressionEvent(eventName, params)?.let {
                    if (Validator.isExcluded("pe", eventName)) {
                        return@runIncoming
                    }
                    analytics.finishProgressionEvent(it.eventName, it.parameters)
                } ?: run {
                    return@runIncoming
                }
            }
        }
    }

    /**
     * The exclusion check uses the raw eventName under "ce", while the name actually forwarded is
     * the validated it.name.
     */
    override fun customEvent(eventName: String, parameters: Map<String, Any>) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("customEvent")
            } else {
                ValidatorRules.validateCustomEvent(eventName, parameters)?.let {
                    if (Validator.isExcluded("ce", eventName)) {
                        return@runIncoming
                    }
                    analytics.customEvent(it.name, it.params)
                } ?: run {
                    return@runIncoming
                }
            }
        }
    }

    /**
     * Exclusion under "adrv" ignores every argument, so it turns all ad impressions on or off
     * together.
     */
    override fun adImpression(network: String, revenue: Double, placement: String, unit: String) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("adImpression")
            } else {
                ValidatorRules.validateAdImpression(network, revenue, placement, unit)?.let {
                    if (Validator.isExcluded("adrv", null)) {
                        return@runIncoming
                    }
                    analytics.adImpression(it.network, it.revenue, it.placement, it.unit)
                } ?: run {
                    return@runIncoming
                }
            }
        }
    }

    /**
     * Unlike currencyAccrual, the exclusion check here uses the validated network name under "sc".
     */
    override fun socialNetworkConnect(socialNetwork: String) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("socialNetworkConnect")
            } else {
                ValidatorRules.validateSocialNetworkConnect(socialNetwork)?.let {
                    if (Validator.isExcluded("sc", it)) {
                        return@runIncoming
                    }
                    analytics.socialNetworkConnect(it)
                } ?: run {
                    return@runIncoming
                }
            }
        }
    }

    /**
     * The validated object itself is passed to isExcluded under "sp", and its name and reason
     * fields are forwarded.
     */
    override fun socialNetworkPost(socialNetwork: String, reason: String) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("socialNetworkPost")
            } else {
                ValidatorRules.validateSocialNetworkPost(socialNetwork, reason)?.let {
                    if (Validator.isExcluded("sp", it)) {
                        return@runIncoming
                    }
                    analytics.socialNetworkPost(it.name, it.reason)
                } ?: run {
                    return@runIncoming
                }
            }
        }
    }

    /**
     * Both the exclusion check under "tr" and the forwarded call use the validated step, not the
     * raw argument.
     */
    override fun tutorial(step: Int) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("tutorial")
            } else {
                ValidatorRules.validateTutorial(step)?.let {
                    if (Validator.isExcluded("tr", it)) {
                        return@runIncoming
                    }
                    analytics.tutorial(it)
                } ?: run {
                    return@runIncoming
                }
            }
        }
    }

    /**
     * As with adImpression, exclusion under "rf" is not keyed by any value, so all referrer data
     * is dropped together.
     */
    override fun referrer(utmData: Map<DTDReferralProperty, String>) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("referrer")
            } else {
                ValidatorRules.validateReferrer(utmData)?.let {
                    if (Validator.isExcluded("rf", null)) {
                        return@runIncoming
                    }
                    analytics.referrer(it)
                } ?: run {
                    return@runIncoming
                }
            }
        }
    }

    /**
     * As with setUserId, a failed validation sends the cancellation notice instead of returning
     * silently. The validator's result provides both the previous and the new id.
     */
    override fun replaceUserId(fromUserId: String, toUserId: String) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("replaceUserId")
            } else {
                ValidatorRules.validateReplaceUserId("replaceUserId", fromUserId, toUserId)?.let {
                    analytics.replaceUserId(it.prevUserName, it.userName)
                } ?: run {
                    ValidatorRules.notifyThatMethodExecutionWasCanceled("replaceUserId")
                }
            }
        }
    }

    /**
     * With no logic set, this and stopActivity do nothing and log no error, unlike the other
     * queued methods.
     */
    override fun startActivity() {
        QueueManager.runIncoming {
            analyticsLogic?.startActivity()
        }
    }

    override fun stopActivity() {
        QueueManager.runIncoming {
            analyticsLogic?.stopActivity()
        }
    }

    override fun setTrackingAvailability(value: Boolean) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("setTrackingAvailability")
            } else {
                analytics.setTrackingAvailability(value)
            }
        }
    }

    /**
     * The default answer is true, unlike the "" or 0 defaults of the other getters.
     */
    override fun getTrackingAvailability(completionHandler: (value: Any?) -> Unit) {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                completionHandler(true)
                validateInitialization("getTrackingAvailability")
            } else {
                analytics.getTrackingAvailability(completionHandler)
            }
        }
    }

    /**
     * Writes a static field on API immediately, outside the queue, so it is not ordered relative
     * to calls that are still queued.
     */
    override fun setProxyUrl(value: String) {
        API.TEST_PROXY_URL = value
    }

    /**
     * The handler is invoked synchronously on the caller's thread, not from the queue.
     */
    override fun getProxyUrl(value: (value: Any?) -> Unit) {
        value.invoke(API.TEST_PROXY_URL)
    }

    override fun setCustomUrl(value: String) {
        API.TEST_CUSTOM_URL = value
    }

    override fun getCustomUrl(value: (value: Any?) -> Unit) {
        value.invoke(API.TEST_CUSTOM_URL)
    }

    override fun sendBufferedEvents() {
        QueueManager.runIncoming {
            val analytics = analyticsLogic
            if (analytics == null) {
                validateInitialization("sendBufferedEvents")
            } else {
                analytics.sendBufferedEvents()
            }
        }
    }

    /**
     * Synchronous and off the queue. .eventParamsCount applies only to the run block's result:
     * with no logic set, the count comes from the object returned by
     * ConfigEntry.setDefaultConfiguration(). Otherwise, the logic object's own count is returned
     * as is.
     */
    override fun getCustomEventParamsCount(): Int = analyticsLogic?.getCustomEventParamsCount() ?: run {
        ConfigEntry.setDefaultConfiguration()
    }.eventParamsCount

    /**
     * Only logs the error. The method name is interpolated exactly as passed, so capitalisation
     * varies between callers (for example "SetUserId" versus "getUserId").
     */
    private fun validateInitialization(method: String) {
        Logger.error("In the $method method an error has occurred: The SDK is not initialized yet!", null)
    }
}
