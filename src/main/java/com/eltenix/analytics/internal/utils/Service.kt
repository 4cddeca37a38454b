package com.eltenix.analytics.internal.utils

import android.content.Context
import com.eltenix.analytics.internal.logger.Logger

/**
 * The session service: it records whether a session is running. It is a plain class, not an
 * Android Service, since this library ships no manifest to declare one in.
 */
internal class Service(context: Context) : IService {
    var isStarted = false
        private set

    override fun startSessionService() {
        isStarted = true
        Logger.debug("Session service started")
    }

    override fun stopSessionService() {
        isStarted = false
        Logger.debug("Session service stopped")
    }
}
