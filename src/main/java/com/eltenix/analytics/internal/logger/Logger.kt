/*
 * Provides four thin wrappers over android.util.Log. debug and error also pass an optional
 * throwable, which Log prints with its stack trace; a null throwable logs the message alone.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log

/**
 * The SDK's messages, on Android's log under one tag.
 */
object Logger {
    private const val TAG = "EltenixAnalytics"

    fun debug(message: String, throwable: Throwable? = null) {
        Log.d(TAG, message, throwable)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warning(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }
}
