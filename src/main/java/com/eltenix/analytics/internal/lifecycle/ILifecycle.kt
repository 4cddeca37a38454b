/*
 * Callback pair through which a listener hears when the app moves between foreground and
 * background.
 */
package com.eltenix.analytics.internal.lifecycle

internal interface ILifecycle {
    fun onEnterBackground()
    fun onEnterForeground()
}
