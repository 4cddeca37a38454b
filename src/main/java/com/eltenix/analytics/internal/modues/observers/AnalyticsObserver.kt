/*
 * Links a logic broadcaster to the identifiers listener and holds one initialization-complete
 * callback. addLogicReceiver registers a handler that passes each non-null, non-zero id to
 * whichever listener is current. The callback runs on the main thread, whether it is set before or
 * after finishInitialization.
 */
package com.eltenix.analytics.internal.modues.observers

import android.os.Handler
import android.os.Looper
import com.eltenix.analytics.external.analytics.DTDIdentifiersListener
import com.eltenix.analytics.internal.queue.QueueManager

internal class AnalyticsObserver : IAnalyticsObserver {

    private var logicBroadcaster: ILogicBroadcaster? = null
    private var identifiersListener: DTDIdentifiersListener? = null

    /**
     * Kept so that a callback set after initialization has finished is still run.
     */
    private var isInitializationFinished = false
    private var initializationCompleteCallback: (() -> Unit)? = null

    override fun addIdentifiersListener(listener: DTDIdentifiersListener?) {
        QueueManager.runIncoming {
            // The listener is stored and the broadcaster's forceUpdate is called in the same
            // queued task, so the update is requested only after the new listener is in place.
            identifiersListener = listener
            logicBroadcaster?.forceUpdate()
        }
    }

    override fun addLogicReceiver(logicBroadcaster: ILogicBroadcaster) {
        this.logicBroadcaster = logicBroadcaster
        prepareCallback()
    }

    override fun finishInitialization() {
        isInitializationFinished = true
        notifyFinishInitialization()
    }

    override fun setInitializationCallBack(initializationCompleteCallback: (() -> Unit)?) {
        this.initializationCompleteCallback = initializationCompleteCallback
        if (isInitializationFinished) {
            notifyFinishInitialization()
        }
    }

    private fun notifyFinishInitialization() {
        // Posted to the main looper; the callback field is read when the post runs, so the
        // callback set at that moment is the one invoked.
        Handler(Looper.getMainLooper()).post {
            initializationCompleteCallback?.invoke()
        }
    }

    private fun prepareCallback() {
        // The handler reads identifiersListener on each update, so a listener added later is used
        // without registering again.
        logicBroadcaster?.setOnBackendIdentifiersUpdate { id ->
            id?.let {
                // Null and zero ids are dropped; for example, an update with 0L never reaches the
                // listener.
                if (id != 0L) {
                    identifiersListener?.didReceiveEltenixId(it)
                }
            }
        }
    }
}
