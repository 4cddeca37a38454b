package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.network.request.platform.UrlBuilder
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.backendMessage

/**
 * Sends a receipt, under the active user's ids, to the backend's verification and hands its
 * DTDVerifyResponse to the callback from the network queue.
 */
internal class AntiCheatLogic(private val servicesFactory: IServicesFactory) : IAntiCheatLogic {
    override fun verifyPaymentWithCompletion(receipt: Receipt, result: (Any?) -> Unit) {
        val projectService = servicesFactory.projectService
        val message = projectService.backendMessage(servicesFactory.userService.activeUser, receipt.toJson())
        val url = UrlBuilder().apply { appendSegment(UrlBuilder.SEGMENT_VERIFY_RECEIPT) }.url
        QueueManager.runNetwork {
            result(servicesFactory.backendRepository.sendVerifyReceipt(url, message))
        }
    }
}
