package com.vungle.ads.internal.network

import android.content.Context
import com.vungle.ads.ServiceLocator
import com.vungle.ads.internal.signals.SignalManager

/**
 * Looks up the [SignalManager] from the [ServiceLocator] when invoked.
 */
class SignalManagerLookup(private val context: Context) : () -> SignalManager {
    /**
     * Looked up on every call rather than at construction, so creating this lookup does not touch
     * the ServiceLocator.
     */
    override fun invoke(): SignalManager =
        ServiceLocator.getInstance(context).getService(SignalManager::class.java)
}
