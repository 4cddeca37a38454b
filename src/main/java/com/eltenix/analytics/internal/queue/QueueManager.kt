package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.Executors

/**
 * Runs the SDK's incoming calls one at a time, in the order given, on one worker thread.
 */
object QueueManager {
    private val incoming = Executors.newSingleThreadExecutor { Thread(it, "EltenixIncoming").apply { isDaemon = true } }

    fun runIncoming(block: () -> Unit) {
        incoming.execute {
            try {
                block()
            } catch (e: Exception) {
                Logger.error("A queued call failed: ${e.message}", e)
            }
        }
    }
}
