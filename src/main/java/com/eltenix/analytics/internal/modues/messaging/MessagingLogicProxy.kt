/*
 * Forwards messaging calls to the IMessaging given to initialize, wrapping each in
 * QueueManager.runIncoming. When a queued task runs before initialize has set the logic, it logs
 * an error instead of forwarding, and the call is dropped.
 */
package com.eltenix.analytics.internal.modues.messaging

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

internal class MessagingLogicProxy : IMessagingProxy {

    /**
     * Stays null until initialize sets it, and is read inside each queued task, so the check
     * happens when the task runs, not when the call is made.
     */
    private var messagingLogic: IMessaging? = null

    /**
     * Only logs the error; nothing is thrown or retried.
     */
    private fun validateInitialization(methodName: String) {
        Logger.error("In the $methodName method an error has occurred: The SDK is not initialized yet!")
    }

    override fun initialize(messagingLogic: IMessaging) {
        this.messagingLogic = messagingLogic
    }

    override fun pushOpened(
        timestamp: Long,
        pushId: Int,
        button: String?
    ) {
        QueueManager.runIncoming {
            // The elvis branch runs only when messagingLogic is null, because the forwarded call
            // returns Unit, which is never null.
            messagingLogic?.pushOpened(timestamp, pushId, button)
                ?: validateInitialization("pushOpened")
        }
    }

    override fun pushReceive(timestamp: Long, pushId: Int) {
        QueueManager.runIncoming {
            messagingLogic?.pushReceive(timestamp, pushId)
                ?: validateInitialization("pushReceive")
        }
    }

    override fun pushToken(token: String, isAllowed: Boolean) {
        QueueManager.runIncoming {
            messagingLogic?.pushToken(token, isAllowed)
                ?: validateInitialization("pushToken")
        }
    }
}
