/*
 * Mutable holder of two waiting values and a cache flag; clone copies all three into a new
 * instance.
 */
package com.eltenix.analytics.internal.helpfultools

internal class ABTestInitialData constructor(
var abConfigWaiting: Double,
var abGroupWaiting: Double,
var cacheTestExperiment: Boolean = false
) {

    fun clone() = ABTestInitialData(
        abConfigWaiting, abGroupWaiting,
        cacheTestExperiment)
}
