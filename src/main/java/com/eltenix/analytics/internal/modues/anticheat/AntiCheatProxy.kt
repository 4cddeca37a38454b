package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Queues each verification and forwards it, as one Receipt, to the IAntiCheatLogic set by
 * initialize. Until then the callback is answered Failed.
 */
internal class AntiCheatProxy : IAntiCheatProxy {
    private var antiCheatLogic: IAntiCheatLogic? = null

    override fun initialize(antiCheatLogic: IAntiCheatLogic) {
        this.antiCheatLogic = antiCheatLogic
    }

    override fun verifyPaymentWithCompletion(productId: String, transactionId: String, receiptData: String, result: (Any?) -> Unit) {
        QueueManager.runIncoming {
            val logic = antiCheatLogic
            if (logic == null) {
                Logger.error("In the verifyPaymentWithCompletion method an error has occurred: The SDK is not initialized yet!", null)
                result(DTDVerifyResponse.Failed)
            } else {
                logic.verifyPaymentWithCompletion(Receipt(productId, transactionId, receiptData), result)
            }
        }
    }
}
