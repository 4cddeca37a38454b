package com.eltenix.analytics.internal.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the app's started activities: the app goes to the background when the count falls to 0
 * and comes to the foreground when it rises from 0.
 */
internal class LifecycleRepository(application: Application) : ILifecycleRepository,
    Application.ActivityLifecycleCallbacks {
    private val listeners = mutableListOf<ILifecycle>()
    private var startedActivities = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun addLifeCycleListener(listener: ILifecycle) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities == 1) listeners.forEach { it.onEnterForeground() }
    }

    override fun onActivityStopped(activity: Activity) {
        // An activity started before this repository was made is not counted, so it cannot
        // bring the count below 0.
        if (startedActivities == 0) return
        startedActivities--
        if (startedActivities == 0) listeners.forEach { it.onEnterBackground() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
