/*
 * Checks each public call's arguments before they go further. Each validate method returns the
 * value to use, sometimes packed into one of the data classes below, or returns null once a check
 * fails. The checks are notBlank, notNegative and names; each logs an error naming the method and
 * the argument. The checks are joined with &&, and names and the resource and list checks use all,
 * so they run left to right and stop at the first failing one. A call that fails early never logs
 * the later arguments.
 */
package com.eltenix.analytics.internal.validator

import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.logger.Logger

/**
 * The argument rules of the public calls. Each validate* gives back what passes, or logs why it
 * does not, naming the method, and gives null.
 */
internal object ValidatorRules {
    /**
     * Keeps only the two names; the amount is checked by validateCurrencyAccrual but not carried
     * here.
     */
    data class CurrencyAccrual(val currencyName: String, val source: String)

    /**
     * boundedResources is the resources map as given, after every key and every amount in it has
     * passed; purchaseAmount is checked but not kept.
     */
    data class VirtualCurrencyPayment(val purchaseId: String, val purchaseType: String, val boundedResources: Map<String, Int>)

    /**
     * parameters is passed through as given; only eventName is checked.
     */
    data class FinishProgressionEvent(val eventName: String, val parameters: DTDFinishProgressionEventParameters)

    /**
     * params is the map as given, after its keys and its size have passed validateCustomEvent.
     */
    data class CustomEvent(val name: String, val params: Map<String, Any>)

    data class AdImpression(val network: String, val revenue: Double, val placement: String, val unit: String)

    data class SocialNetworkPost(val name: String, val reason: String) {
        // AnalyticsProxy hands this whole result to Validator.isExcluded, which matches the listed
        // values by toString: the network's name, as for SocialNetworkConnect.
        override fun toString(): String = name
    }

    /**
     * prevUserName is the fromUserId argument and userName the toUserId argument of
     * validateReplaceUserId.
     */
    data class ReplaceUserId(val prevUserName: String, val userName: String)

    /**
     * validatePayment is given the caller's method name, so one set of rules serves each payment
     * call and each log names that caller.
     */
    data class Payment(val orderId: String, val price: Double, val productId: String, val currencyCode: String)

    /**
     * Logs a warning, not an error, and returns nothing, so it stops nothing by itself.
     */
    fun notifyThatMethodExecutionWasCanceled(method: String) {
        Logger.warning("The $method method execution was canceled")
    }

    /**
     * An empty id is the default user; an id of only spaces is refused.
     */
    fun validateUserId(method: String, id: String): String? =
        id.takeIf { it.isEmpty() || notBlank(method, "userId", it) }

    /**
     * Unlike validateUserId, an empty id is refused here. For ("", "u2") only "fromUserId is
     * empty" is logged and toUserId is never checked.
     */
    fun validateReplaceUserId(method: String, fromUserId: String, toUserId: String): ReplaceUserId? =
        if (notBlank(method, "fromUserId", fromUserId) && notBlank(method, "toUserId", toUserId)) {
            ReplaceUserId(fromUserId, toUserId)
        } else null

    /**
     * The amount goes through notNegative as a Double: 0 passes, and -1 logs "amount [-1.0] is
     * negative".
     */
    fun validateCurrencyAccrual(currencyName: String, amount: Int, source: String): CurrencyAccrual? {
        // This text is placed in every log line this method produces.
        val method = "CurrencyAccrual"
        return if (notBlank(method, "currencyName", currencyName) && notBlank(method, "source", source) &&
            notNegative(method, "amount", amount.toDouble())
        ) CurrencyAccrual(currencyName, source) else null
    }

    /**
     * Only the currency names are checked, so negative balances pass; an empty map passes because
     * all on no keys is true.
     */
    fun validateCurrentBalance(balances: Map<String, Long>): Map<String, Long>? =
        balances.takeIf { names("CurrentBalance", it.keys) }

    /**
     * The order of checks is ids, then purchaseAmount, then the resource names, then each resource
     * amount.
     */
    fun validateVirtualCurrencyPayment(
        purchaseId: String, purchaseType: String, purchaseAmount: Int, resources: Map<String, Int>
    ): VirtualCurrencyPayment? {
        val method = "VirtualCurrencyPayment"
        // For resources {"gold" to -2} the last check logs "In the VirtualCurrencyPayment method:
        // the amount of gold [-2.0] is negative" and returns null.
        return if (notBlank(method, "purchaseId", purchaseId) && notBlank(method, "purchaseType", purchaseType) &&
            notNegative(method, "purchaseAmount", purchaseAmount.toDouble()) && names(method, resources.keys) &&
            resources.all { notNegative(method, "the amount of ${it.key}", it.value.toDouble()) }
        ) VirtualCurrencyPayment(purchaseId, purchaseType, resources) else null
    }

    /**
     * A level takes the range that setCurrentLevel gives it.
     */
    fun validateLevelUp(level: Int, balances: Map<String, Long>): Map<String, Long>? =
        balances.takeIf {
            // The level is checked first, and the balance names only if it passes. Level 0 fails
            // against the lower bound of 1.
            Validator.inInterval("LevelUp", "The level argument value", level, 1, 2147483646) && names("LevelUp", it.keys)
        }

    /**
     * Returns the parameters unchanged; only the event name is checked.
     */
    fun validateStartProgressionEvent(eventName: String, parameters: DTDStartProgressionEventParameters): DTDStartProgressionEventParameters? =
        parameters.takeIf { notBlank("StartProgressionEvent", "eventName", eventName) }

    /**
     * A duration of 0 or less is left to the logic, which measures it.
     */
    fun validateFinishProgressionEvent(eventName: String, parameters: DTDFinishProgressionEventParameters): FinishProgressionEvent? =
        if (notBlank("FinishProgressionEvent", "eventName", eventName)) FinishProgressionEvent(eventName, parameters) else null

    /**
     * An event takes at most the configuration's eventParamsCount parameters.
     */
    fun validateCustomEvent(eventName: String, parameters: Map<String, Any>): CustomEvent? {
        // Names are checked before the count, so a blank key is reported even if there are too
        // many parameters.
        val method = "CustomEvent"
        if (!notBlank(method, "eventName", eventName) || !names(method, parameters.keys)) return null
        // Read on every call, so a new configuration applies from the next call on.
        val limit = Validator.config.eventParamsCount
        // Exactly limit parameters pass. With a limit of 10, an event [e] with 11 logs "[e] has 11
        // parameters, more than 10" and returns null.
        if (parameters.size > limit) {
            Logger.error("In the $method method: [$eventName] has ${parameters.size} parameters, more than $limit")
            return null
        }
        return CustomEvent(eventName, parameters)
    }

    /**
     * A revenue of 0 passes; only values below 0 are refused.
     */
    fun validateAdImpression(network: String, revenue: Double, placement: String, unit: String): AdImpression? {
        val method = "AdImpression"
        return if (notBlank(method, "network", network) && notNegative(method, "revenue", revenue) &&
            notBlank(method, "placement", placement) && notBlank(method, "unit", unit)
        ) AdImpression(network, revenue, placement, unit) else null
    }

    /**
     * The name is returned unchanged when it is not blank.
     */
    fun validateSocialNetworkConnect(socialNetwork: String): String? =
        socialNetwork.takeIf { notBlank("SocialNetworkConnect", "socialNetwork", it) }

    /**
     * Both arguments must be non-blank; reason is not checked if socialNetwork already failed.
     */
    fun validateSocialNetworkPost(socialNetwork: String, reason: String): SocialNetworkPost? =
        if (notBlank("SocialNetworkPost", "socialNetwork", socialNetwork) && notBlank("SocialNetworkPost", "reason", reason)) {
            SocialNetworkPost(socialNetwork, reason)
        } else null

    /**
     * Any step is a tutorial state; the logic refuses a step already used.
     */
    fun validateTutorial(step: Int): Int? = step

    /**
     * Only an empty map is refused; the values inside are not checked, so a blank one passes.
     */
    fun validateReferrer(utmData: Map<DTDReferralProperty, String>): Map<DTDReferralProperty, String>? {
        if (utmData.isNotEmpty()) return utmData
        Logger.error("In the Referrer method: no referral property is given")
        return null
    }

    /**
     * Checks run orderId, price, productId, currencyCode; a price of 0 passes.
     */
    fun validatePayment(method: String, orderId: String, price: Double, productId: String, currencyCode: String): Payment? =
        if (notBlank(method, "orderId", orderId) && notNegative(method, "price", price) &&
            notBlank(method, "productId", productId) && notBlank(method, "currencyCode", currencyCode)
        ) Payment(orderId, price, productId, currencyCode) else null

    /**
     * Each entry is a purchase's JSON text, so none may be blank.
     */
    fun validateSubscriptionHistory(purchaseList: List<String>): List<String>? =
        purchaseList.takeIf { list -> list.all { notBlank("SubscriptionHistory", "a purchase", it) } }

    /**
     * isNotBlank refuses both "" and whitespace-only text, and the message says "is empty" for
     * either.
     */
    private fun notBlank(method: String, argument: String, value: String): Boolean {
        if (value.isNotBlank()) return true
        Logger.error("In the $method method: $argument is empty")
        return false
    }

    /**
     * Zero passes. A NaN fails too, since every comparison with NaN is false, and is logged as
     * [NaN].
     */
    private fun notNegative(method: String, argument: String, value: Double): Boolean {
        if (value >= 0) return true
        Logger.error("In the $method method: $argument [$value] is negative")
        return false
    }

    /**
     * Stops at the first blank name and logs it as "a name"; an empty collection passes.
     */
    private fun names(method: String, names: Collection<String>): Boolean = names.all { notBlank(method, "a name", it) }
}
