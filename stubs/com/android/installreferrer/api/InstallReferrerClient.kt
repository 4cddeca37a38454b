// Stand-in for the Play install-referrer client (com.android.installreferrer.api), which no
// registry here serves; it has only the members this project calls. There is no Play Store on this
// machine: a connection answers OK with the referrer details a test put in storeReferrerDetails,
// and FEATURE_NOT_SUPPORTED while there are none. A test may set startConnectionFailure to make
// startConnection throw it.
package com.android.installreferrer.api

import android.content.Context

class ReferrerDetails(
    val installReferrer: String,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long,
    val googlePlayInstantParam: Boolean
)

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)
    fun onInstallReferrerServiceDisconnected()
}

class InstallReferrerClient private constructor() {

    object InstallReferrerResponse {
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 1
        const val FEATURE_NOT_SUPPORTED = 2
    }

    class Builder internal constructor() {
        fun build(): InstallReferrerClient = InstallReferrerClient()
    }

    private var connectedDetails: ReferrerDetails? = null

    fun startConnection(listener: InstallReferrerStateListener) {
        startConnectionFailure?.let { throw it }
        connectedDetails = storeReferrerDetails
        listener.onInstallReferrerSetupFinished(
            if (connectedDetails != null) InstallReferrerResponse.OK else InstallReferrerResponse.FEATURE_NOT_SUPPORTED
        )
    }

    fun endConnection() {
        connectedDetails = null
    }

    val installReferrer: ReferrerDetails
        get() = connectedDetails ?: throw IllegalStateException("Not connected to the install referrer service")

    companion object {
        /** The referrer details the store holds for this install; null when it holds none. */
        @Volatile var storeReferrerDetails: ReferrerDetails? = null

        /** Thrown by startConnection when set. */
        @Volatile var startConnectionFailure: Exception? = null

        @JvmStatic
        fun newBuilder(context: Context): Builder = Builder()
    }
}
