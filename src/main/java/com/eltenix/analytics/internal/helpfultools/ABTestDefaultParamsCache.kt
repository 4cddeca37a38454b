/*
 * Holds a replaceable map of named default values that starts out empty.
 */
package com.eltenix.analytics.internal.helpfultools

internal class ABTestDefaultParamsCache {
    var defaults = mapOf<String, Any>()
}
