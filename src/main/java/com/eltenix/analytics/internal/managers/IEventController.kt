package com.eltenix.analytics.internal.managers

/**
 * Hands an event from another module to the analytics module, which records it like the app's own
 * custom events (same signature as IAnalytics.customEvent). Called on the incoming queue.
 */
internal interface IEventController {
    fun customEvent(eventName: String, parameters: Map<String, Any>)
}
