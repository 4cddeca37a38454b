package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the SDK's incoming calls one at a time, in the order given, on one worker thread; requests
 * to the backend run the same way on another, so that they never hold up the calls.
 */
object QueueManager {
    private val incoming = Executors.newSingleThreadExecutor { Thread(it, "EltenixIncoming").apply { isDaemon = true } }
    private val network = Executors.newSingleThreadExecutor { Thread(it, "EltenixNetwork").apply { isDaemon = true } }

    fun runIncoming(block: () -> Unit) = run(incoming, block)

    fun runNetwork(block: () -> Unit) = run(network, block)

    private fun run(executor: ExecutorService, block: () -> Unit) {
        executor.execute {
            try {
                block()
            } catch (e: Exception) {
                Logger.error("A queued call failed: ${e.message}", e)
            }
        }
    }
}
