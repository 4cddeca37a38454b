/*
 * Lets a component register an ILifecycle listener for foreground and background changes.
 */
package com.eltenix.analytics.internal.lifecycle

internal interface ILifecycleRepository {
    fun addLifeCycleListener(listener: ILifecycle)
}
