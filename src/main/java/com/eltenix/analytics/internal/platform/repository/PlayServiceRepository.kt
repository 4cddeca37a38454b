/*
 * Wraps ReferrerClient so callers receive install-referrer outcomes as InstallReferrerState
 * values. One shared IReferrerClientListener is handed to the client on both start and end. It
 * relays connection closing to the stored stop listener and every other event to the stored start
 * listener. Thrown exceptions are caught here and reported to the passed-in listener instead of
 * propagating to the caller.
 */
package com.eltenix.analytics.internal.platform.repository

import android.os.DeadObjectException
import com.eltenix.analytics.internal.platform.repository.playservice.IInstallReferrerStartConnectionListener
import com.eltenix.analytics.internal.platform.repository.playservice.IInstallReferrerStopConnectionListener
import com.eltenix.analytics.internal.platform.repository.playservice.IReferrerClientListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerState
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerClient

internal class PlayServiceRepository(private val referrerClient: ReferrerClient) : IPlayServiceRepository {

    /**
     * Each start or stop call replaces the previous listener, so callbacks always reach only the
     * most recently registered one. Before any call they are null and events are dropped.
     */
    private var startInstallReferrerListener: IInstallReferrerStartConnectionListener? = null
    private var stopInstallReferrerListener: IInstallReferrerStopConnectionListener? = null

    /**
     * Turns each client callback into an InstallReferrerState. Setup failure, service
     * unavailability and unsupported features are all reported through referrerSetupFinished
     * rather than separate methods.
     */
    private val referrerClientListener = object : IReferrerClientListener {
        override fun onReferrerSetup(
            installReferrer: String,
            googlePlayInstantParam: Boolean,
            installBeginTimestampServerSeconds: Long,
            referrerClickTimestampSeconds: Long
        ) {
            startInstallReferrerListener?.referrerSetupFinished(
                InstallReferrerState.InstallReferrerData(
                    installReferrer,
                    googlePlayInstantParam,
                    installBeginTimestampServerSeconds,
                    referrerClickTimestampSeconds
                )
            )
        }

        override fun onReferrerServiceDisconnected() {
            startInstallReferrerListener?.referrerServiceDisconnected()
        }

        override fun onReferrerSetupFail() {
            startInstallReferrerListener?.referrerSetupFinished(InstallReferrerState.ReceiveStateFail)
        }

        override fun onReferrerServiceUnavailable() {
            startInstallReferrerListener?.referrerSetupFinished(InstallReferrerState.ServiceUnavailable)
        }

        override fun onReferrerFeatureNotSupported() {
            startInstallReferrerListener?.referrerSetupFinished(InstallReferrerState.FeatureNotSupported)
        }

        override fun onReferrerServiceConnectionClosed() {
            stopInstallReferrerListener?.referrerConnectionClosed()
        }
    }

    /**
     * Start client connection
     *
     * @param [installReferrerListener] [IInstallReferrerStartConnectionListener] callback interface
     */
    override fun startInstallReferrerConnection(installReferrerListener: IInstallReferrerStartConnectionListener) {
        try {
            // The listener is stored before connecting so that callbacks fired during
            // startConnection still find it.
            startInstallReferrerListener = installReferrerListener
            referrerClient.startConnection(referrerClientListener)
        } catch (se: SecurityException) {
            installReferrerListener.referrerSetupFinished(InstallReferrerState.SecurityException)
        } catch (cnf: NoClassDefFoundError) {
            installReferrerListener.referrerSetupFinished(InstallReferrerState.NoInstallReferrerImplementation)
        } catch (dead: DeadObjectException) {
            installReferrerListener.referrerSetupFinished(InstallReferrerState.DeadObjectException)
        } catch (e: Exception) {
            installReferrerListener.referrerSetupFinished(InstallReferrerState.FeatureNotSupported)
        }
    }

    /**
     * Stop client connection
     *
     * @param [installReferrerListener] [IInstallReferrerStopConnectionListener] callback interface
     */
    override fun stopInstallReferrerConnection(installReferrerListener: IInstallReferrerStopConnectionListener) {
        try {
            // Only onReferrerServiceConnectionClosed reaches this stop listener; thrown failures
            // are reported through the parameter.
            stopInstallReferrerListener = installReferrerListener
            referrerClient.endConnection(referrerClientListener)
        } catch (cnf: NoClassDefFoundError) {
            installReferrerListener.referrerServiceNoDefinition()
        } catch (dead: DeadObjectException) {
            installReferrerListener.referrerObjectNotExist()
        } catch (e: Exception) {
            installReferrerListener.referrerObjectNotExist()
        }
    }
}
