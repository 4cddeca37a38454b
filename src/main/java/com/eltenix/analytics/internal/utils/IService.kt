/*
 * Session start and stop hooks, which Service implements by setting isStarted.
 */
package com.eltenix.analytics.internal.utils

internal interface IService {
    fun startSessionService()
    fun stopSessionService()
}
