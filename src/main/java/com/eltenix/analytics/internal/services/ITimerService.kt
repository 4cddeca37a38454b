/*
 * Declares the SDK's four timers, the actions run on their ticks, and how they are started,
 * stopped and reset.
 */
package com.eltenix.analytics.internal.services

/**
 * The alive, currency-accrual, request and activity timers.
 */
internal interface ITimerService {
    fun setOnAliveTimerTick(action: () -> Unit)
    fun setOnCurrencyAccrualTimerTick(action: () -> Unit)
    fun setOnRequestTimerTick(action: () -> Unit)
    fun setOnActivityTimerTick(action: () -> Unit)
    /**
     * Register the tick actions before starting, so that each tick has an action to run.
     */
    fun startTimers()
    fun stopTimers()
    fun resetTimers()
    fun resetRequestTimer()
    fun resetAliveTimer()
}
