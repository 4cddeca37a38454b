package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.FutureTask

/**
 * Every call, and the lifecycle callbacks, are queued through QueueManager.runIncoming; until
 * initialize they are logged as errors and dropped.
 */
internal class AbTestProxy : IAbTestProxy {
    private var abTestLogic: IAbTestLogic? = null

    // The experiments follow the session: requested in foreground, stopped in background.
    private val lifecycleListener = object : ILifecycle {
        override fun onEnterBackground() = stopActivity()

        override fun onEnterForeground() = startActivity()
    }

    override fun initialize(abTestLogic: IAbTestLogic, lifecycle: ILifecycleRepository) {
        this.abTestLogic = abTestLogic
        lifecycle.addLifeCycleListener(lifecycleListener)
    }

    override fun startActivity() = queue("startActivity") { it.startActivity() }

    override fun stopActivity() = queue("stopActivity") { it.stopActivity() }

    override fun resetConfig() = queue("resetConfig") { it.resetConfig() }

    override fun tryStartInvolvedExperiment() = queue("tryStartInvolvedExperiment") { it.tryStartInvolvedExperiment() }

    /**
     * Waits for the calls queued before it. Called on the queue itself (from the remote config
     * listener) it answers at once, as waiting there would never end.
     */
    override fun getConfig(): Map<String, Any> {
        val answer = FutureTask {
            abTestLogic?.getConfig() ?: mapOf<String, Any>().also { validateInitialization("getConfig") }
        }
        if (Thread.currentThread().name == INCOMING_THREAD) answer.run() else QueueManager.runIncoming { answer.run() }
        return answer.get()
    }

    private fun queue(method: String, block: (IAbTestLogic) -> Unit) {
        QueueManager.runIncoming {
            abTestLogic?.let(block) ?: validateInitialization(method)
        }
    }

    private fun validateInitialization(method: String) {
        Logger.error("In the $method method an error has occurred: The SDK is not initialized yet!")
    }

    private companion object {
        // The name QueueManager gives its incoming thread.
        const val INCOMING_THREAD = "EltenixIncoming"
    }
}
