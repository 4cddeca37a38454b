/*
 * Routes purchase and subscription events from public calls to the IPurchases set by initialize,
 * running each body later through QueueManager.runIncoming. Inside the block, payment methods
 * check that a target exists, validate the fields with ValidatorRules and check exclusion with
 * Validator, in that order. Only then do they forward the validated values. A missing target, a
 * null validation result or an exclusion ends the block, and nothing is forwarded. The
 * restore-history queries answer their callback with false when no target is set.
 */
package com.eltenix.analytics.internal.modues.purchases

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

internal class PurchasesProxy : IPurchasesProxy {

    /**
     * Null until initialize runs. Each queued block reads it when it runs, not when its public
     * method was called.
     */
    private var purchasesLogic: IPurchases? = null

    /**
     * Only logs an error naming the caller and checks nothing itself, so each caller tests the
     * field first and returns after calling this.
     */
    private fun validateInitialization(method: String) {
        Logger.error(
            "In the $method method an error has occurred: " +
                    "The SDK is not initialized yet!",
            null
        )
    }

    /**
     * Assigns directly rather than through the queue, and a later call replaces the earlier
     * target.
     */
    override fun initialize(purchasesLogic: IPurchases) {
        this.purchasesLogic = purchasesLogic
    }

    override fun autoPayment(
        orderId: String, price: Double, productId: String,
        purchaseToken: String, currencyCode: String, paymentType: Int
    ) {
        QueueManager.runIncoming {
            if (purchasesLogic == null) {
                validateInitialization("autoPayment")
                return@runIncoming
            }

            // Payment type 0 is an auto purchase, anything else an auto subscription
            val paymentValidationName = if (paymentType == 0) {
                "AutoPurchasePayment"
            } else {
                "AutoSubscriptionPayment"
            }

            // A null result from the validator drops the payment without forwarding. purchaseToken
            // and paymentType bypass validation and are passed on as given.
            val validatedPayment =
                ValidatorRules.validatePayment(
                    paymentValidationName,
                    orderId,
                    price,
                    productId,
                    currencyCode
                )
                    ?: return@runIncoming

            // Exclusion is consulted only after validation succeeds, so an invalid payment returns
            // before this check.
            if (Validator.isExcluded("ap", null)) return@runIncoming

            purchasesLogic?.autoPayment(
                validatedPayment.orderId,
                validatedPayment.price,
                validatedPayment.productId,
                purchaseToken,
                validatedPayment.currencyCode,
                paymentType
            )
        }
    }

    override fun autoPurchaseIsInitialized() {
        // Has no null check and no log. With no target set, the safe call does nothing.
        QueueManager.runIncoming {
            purchasesLogic?.autoPurchaseIsInitialized()
        }
    }

    override fun isRestoreTransactionHistoryRequired(block: (Any?) -> Unit) {
        QueueManager.runIncoming {
            if (purchasesLogic == null) {
                // The callback gets false before the error is logged, so the caller still receives
                // a reply when no target is set.
                block.invoke(false)
                validateInitialization("isRestoreTransactionHistoryRequired")
                return@runIncoming
            }

            purchasesLogic?.isRestoreTransactionHistoryRequired(block)
        }
    }

    override fun isNeedRestoreHistory(callBack: (Any?) -> Unit) {
        QueueManager.runIncoming {
            if (purchasesLogic == null) {
                // Same false fallback as above, but without logging an error.
                callBack.invoke(false)
                return@runIncoming
            }
            purchasesLogic?.isNeedRestoreHistory(callBack)
        }
    }

    override fun realCurrencyPayment(
        orderId: String, price: Double,
        productId: String, currencyCode: String
    ) {
        QueueManager.runIncoming {
            if (purchasesLogic == null) {
                validateInitialization("realCurrencyPayment")
                return@runIncoming
            }

            // Works like autoPayment, but with a fixed validation name and no token or payment
            // type.
            val validatedPayment =
                ValidatorRules.validatePayment(
                    "RealCurrencyPayment",
                    orderId,
                    price,
                    productId,
                    currencyCode
                )
                    ?: return@runIncoming

            if (Validator.isExcluded("rp", null)) return@runIncoming

            purchasesLogic?.realCurrencyPayment(
                validatedPayment.orderId,
                validatedPayment.price,
                validatedPayment.productId,
                validatedPayment.currencyCode
            )
        }
    }

    override fun subscriptionPayment(
        orderId: String, price: Double,
        productId: String, currencyCode: String
    ) {
        QueueManager.runIncoming {
            if (purchasesLogic == null) {
                validateInitialization("subscriptionPayment")
                return@runIncoming
            }

            val validatedPayment =
                ValidatorRules.validatePayment(
                    "SubscriptionPayment",
                    orderId,
                    price,
                    productId,
                    currencyCode
                )
                    ?: return@runIncoming

            // Uses its own exclusion code, separate from "rp" and "ap", so each payment kind can
            // be excluded on its own.
            if (Validator.isExcluded("sbs", null))
                return@runIncoming

            purchasesLogic?.subscriptionPayment(
                validatedPayment.orderId,
                validatedPayment.price,
                validatedPayment.productId,
                validatedPayment.currencyCode
            )
        }
    }

    override fun subscriptionHistory(purchaseList: List<String>) {
        QueueManager.runIncoming {
            if (purchasesLogic == null) {
                validateInitialization("subscriptionHistory")
                return@runIncoming
            }

            // A null result ends the block, so an invalid list is never forwarded in part.
            val validatedInfo =
                ValidatorRules.validateSubscriptionHistory(purchaseList)
                    ?: return@runIncoming

            if (Validator.isExcluded("sbsr", null))
                return@runIncoming

            // Each validated element is turned into a string with toString, so the target receives
            // a List<String> whatever element type the validator returns.
            purchasesLogic?.subscriptionHistory(validatedInfo.map { it.toString() })
        }
    }
}
