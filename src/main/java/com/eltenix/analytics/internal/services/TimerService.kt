/*
 * Runs four repeating timers on one daemon scheduler thread, and each invokes the tick action
 * registered for it. A timer reads its period in milliseconds from projectService.config when it
 * starts and uses that value both as the first delay and as the rate. The running map holds the
 * scheduled futures, so start does nothing for a running timer and stop does nothing for an idle
 * one.
 */
package com.eltenix.analytics.internal.services

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The four timers on one scheduler thread; each takes its period from the applied configuration
 * when it starts and runs its tick action on every period.
 */
internal class TimerService(private val projectService: IProjectService) : ITimerService {
    private enum class Timer { Alive, CurrencyAccrual, Request, Activity }

    private val scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "EltenixTimers").apply { isDaemon = true } }
    private val actions = mutableMapOf<Timer, () -> Unit>()
    private val running = mutableMapOf<Timer, ScheduledFuture<*>>()

    override fun setOnAliveTimerTick(action: () -> Unit) { actions[Timer.Alive] = action }

    override fun setOnCurrencyAccrualTimerTick(action: () -> Unit) { actions[Timer.CurrencyAccrual] = action }

    override fun setOnRequestTimerTick(action: () -> Unit) { actions[Timer.Request] = action }

    override fun setOnActivityTimerTick(action: () -> Unit) { actions[Timer.Activity] = action }

    override fun startTimers() = Timer.entries.forEach { start(it) }

    override fun stopTimers() = Timer.entries.forEach { stop(it) }

    /**
     * The keys are copied first because reset removes and re-adds entries in running while the
     * loop goes on.
     */
    override fun resetTimers() = running.keys.toList().forEach { reset(it) }

    override fun resetRequestTimer() = reset(Timer.Request)

    override fun resetAliveTimer() = reset(Timer.Alive)

    private fun start(timer: Timer) {
        if (running.containsKey(timer)) return
        // scheduleAtFixedRate throws for a period of zero or less, so each configured interval
        // must be positive.
        val period = with(projectService.config) {
            when (timer) {
                Timer.Alive -> aliveInterval
                Timer.CurrencyAccrual -> currencyAccrualInterval
                Timer.Request -> requestInterval
                Timer.Activity -> activityInterval
            }
        }
        // The action is looked up at each tick, so a handler set after start is still used, and a
        // timer without one ticks to no effect.
        running[timer] = scheduler.scheduleAtFixedRate({ actions[timer]?.invoke() }, period, period, TimeUnit.MILLISECONDS)
    }

    private fun stop(timer: Timer) {
        // cancel(false) lets a tick that is already running finish.
        running.remove(timer)?.cancel(false)
    }

    /** Only a running timer restarts, with the period now configured. */
    private fun reset(timer: Timer) {
        if (!running.containsKey(timer)) return
        stop(timer)
        start(timer)
    }
}
