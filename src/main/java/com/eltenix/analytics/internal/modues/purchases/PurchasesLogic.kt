/*
 * Turns purchase callbacks into analytics events using services taken from the factory at
 * construction. Each payment method needs a session id, skips an order id already marked in
 * purchasesService, then adds the event, marks the order, regenerates the people event and asks
 * reportService to send buffered events; the mark is what turns a repeated call with the same
 * order id into a no-op. Currency and subscription payments share one mark check while automatic
 * purchases use another. Subscription history is sent only while subscriptionService reports that
 * a restore is needed, and autoPurchaseIsInitialized switches that answer to false for
 * isRestoreTransactionHistoryRequired.
 */
package com.eltenix.analytics.internal.modues.purchases

import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.events.autoPurchases.AutoPurchase
import com.eltenix.analytics.internal.domain.events.correncyPayment.RealCurrencyPayment
import com.eltenix.analytics.internal.domain.events.correncyPayment.SubscriptionHistory
import com.eltenix.analytics.internal.domain.events.correncyPayment.SubscriptionPayment
import com.eltenix.analytics.internal.logger.Logger
import org.json.JSONObject

internal class PurchasesLogic(servicesFactory: IServicesFactory) : IPurchases {
    private val activityService = servicesFactory.activityService
    private val purchasesService = servicesFactory.purchasesService
    private val userService = servicesFactory.userService
    private val eventsService = servicesFactory.eventsService
    private val peopleService = servicesFactory.peopleService
    private val reportService = servicesFactory.reportService
    private val subscriptionService = servicesFactory.subscriptionService
    private val projectService = servicesFactory.projectService

    /**
     * Set by autoPurchaseIsInitialized and never reset in this class; while true,
     * isRestoreTransactionHistoryRequired answers false.
     */
    private var autoPurchaseIsInitialized = false

    override fun autoPurchaseIsInitialized() {
        autoPurchaseIsInitialized = true
    }

    override fun subscriptionPayment(orderId: String, priceAmount: Double, productId: String, currencyCode: String) {
        // Without a session the payment is dropped and not marked, so a later call with the same
        // order id can still be recorded.
        val sessionId = activityService.sessionId ?: return
        if (purchasesService.isCurrencyPaymentMarked(orderId)) {
            Logger.debug("Subscription payment with orderId [$orderId] is renewal")
            return
        }

        val userLevel = userService.userLevel

        eventsService.addEvent(
            SubscriptionPayment(
                sessionId,
                userLevel,
                priceAmount,
                orderId,
                productId,
                currencyCode,
                userService.inProgressData
            )
        )
        // Because realCurrencyPayment checks the same isCurrencyPaymentMarked, an order id
        // recorded here is also skipped there, and the reverse.
        purchasesService.markCurrencyPayment(orderId)
        // Regenerates the people event and flushes the buffer so the payment goes out with the
        // current batch of events.
        peopleService.generatePeopleEvent(false)
        reportService.sendBufferedEvents()
    }

    override fun realCurrencyPayment(orderId: String, priceAmount: Double, productId: String, currencyCode: String) {
        val sessionId = activityService.sessionId ?: return
        if (purchasesService.isCurrencyPaymentMarked(orderId)) {
            Logger.debug("Real payment with orderId [$orderId] is already used")
            return
        }

        val userLevel = userService.userLevel

        eventsService.addEvent(
            RealCurrencyPayment(
                sessionId,
                userLevel,
                priceAmount,
                orderId,
                productId,
                currencyCode,
                userService.inProgressData
            )
        )
        purchasesService.markCurrencyPayment(orderId)
        peopleService.generatePeopleEvent(false)
        reportService.sendBufferedEvents()
    }

    override fun autoPayment(
        orderId: String,
        priceAmount: Double,
        productId: String,
        purchaseToken: String,
        currencyCode: String,
        autoPaymentType: Int
    ) {
        val sessionId = activityService.sessionId ?: return
        // Checks only the automatic-purchase marks, not the currency-payment ones used by the two
        // methods above.
        if (purchasesService.isAutoPaymentMarked(orderId)) {
            Logger.debug("An automatically tracked purchase with orderId [$orderId] is renewal")
            return
        }

        val userLevel = userService.userLevel

        eventsService.addEvent(
            AutoPurchase(
                sessionId,
                userLevel,
                priceAmount,
                orderId,
                productId,
                purchaseToken,
                currencyCode,
                autoPaymentType,
                userService.inProgressData
            )
        )
        purchasesService.markAutoPayment(orderId)
        peopleService.generatePeopleEvent(false)
        reportService.sendBufferedEvents()
    }

    /**
     * Each string is parsed with JSONObject, which throws on a malformed entry, and that happens
     * before the history is marked as sent.
     */
    override fun subscriptionHistory(purchaseList: MutableList<String>) {
        if (!subscriptionService.isNeedRestoreHistory()) {
            return
        }

        val sessionId = activityService.sessionId ?: kotlin.run {
            Logger.error("Start subscription service is failed, sessionId is lost")
            return
        }

        val jsonPurchaseList = purchaseList.map { JSONObject(it) }
        // The history is marked as sent before the emptiness check, so even an empty list reaches
        // this mark while adding no event.
        subscriptionService.markAsSendRestoredHistory()

        // projectService reduces the parsed purchases to the transactions carried by the
        // SubscriptionHistory event.
        val transactions = projectService.gerActualPurchaseList(jsonPurchaseList)
        if (purchaseList.isEmpty()) {
            return
        }

        eventsService.addEvent(
            SubscriptionHistory(
                transactions,
                sessionId,
            )
        )

        peopleService.generatePeopleEvent(false)
        reportService.sendBufferedEvents()
    }

    override fun isNeedRestoreHistory(callBack: (Any?) -> Unit) {
        callBack.invoke(subscriptionService.isNeedRestoreHistory())
    }

    /**
     * Once automatic purchase tracking is initialized the answer is false without asking
     * subscriptionService; otherwise it matches isNeedRestoreHistory.
     */
    override fun isRestoreTransactionHistoryRequired(block: (Any?) -> Unit) {
        if (autoPurchaseIsInitialized) {
            block.invoke(false)
        } else {
            block.invoke(subscriptionService.isNeedRestoreHistory())
        }
    }
}
