/*
 * Checks that LifecycleRepository reports the whole app, not single activities. With two
 * activities started, stopping one reports nothing. Stopping the last reports background, and
 * starting one again reports foreground.
 */
package com.eltenix.analytics.internal.lifecycle

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    @Test
    fun backgroundWhenTheLastActivityStopsForegroundWhenOneStartsAgain() {
        val calls = mutableListOf<String>()
        LifecycleRepository(RuntimeEnvironment.getApplication()).addLifeCycleListener(object : ILifecycle {
            override fun onEnterBackground() { calls += "background" }
            override fun onEnterForeground() { calls += "foreground" }
        })
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        // Only the foreground from setup so far, because the second activity is still started.
        assertEquals(listOf("foreground"), calls)
        second.pause().stop()
        second.start()
        assertEquals(listOf("foreground", "background", "foreground"), calls)
    }
}
