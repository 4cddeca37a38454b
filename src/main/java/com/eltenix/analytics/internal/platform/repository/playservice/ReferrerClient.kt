package com.eltenix.analytics.internal.platform.repository.playservice

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener

/**
 * Connects to the Play install-referrer service and turns its answers into IReferrerClientListener
 * calls. A closed InstallReferrerClient cannot connect again, so each connection gets a new one.
 */
internal class ReferrerClient(private val context: Context) {

    private var installReferrerClient: InstallReferrerClient? = null

    fun startConnection(listener: IReferrerClientListener) {
        val client = InstallReferrerClient.newBuilder(context).build()
        installReferrerClient = client
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerResponse.OK -> {
                        val details = client.installReferrer
                        // In the order PlayServiceRepository reads them: install begin, then click.
                        listener.onReferrerSetup(
                            details.installReferrer,
                            details.googlePlayInstantParam,
                            details.installBeginTimestampSeconds,
                            details.referrerClickTimestampSeconds
                        )
                    }
                    InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> listener.onReferrerFeatureNotSupported()
                    InstallReferrerResponse.SERVICE_UNAVAILABLE -> listener.onReferrerServiceUnavailable()
                    else -> listener.onReferrerSetupFail()
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
                listener.onReferrerServiceDisconnected()
            }
        })
    }

    /**
     * Throws IllegalStateException when no connection was started, which PlayServiceRepository
     * reports as referrerObjectNotExist.
     */
    fun endConnection(listener: IReferrerClientListener) {
        val client = installReferrerClient ?: throw IllegalStateException("No install referrer connection to end")
        installReferrerClient = null
        client.endConnection()
        listener.onReferrerServiceConnectionClosed()
    }
}
