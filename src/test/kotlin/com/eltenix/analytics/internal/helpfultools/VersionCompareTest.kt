/*
 * Checks VersionCompare.compare: the first differing part decides, and a missing trailing part
 * counts as 0.
 */
package com.eltenix.analytics.internal.helpfultools

import org.junit.Assert.assertEquals
import org.junit.Test

class VersionCompareTest {
    @Test
    fun versionsAreComparedPartByPart() {
        assertEquals(1, VersionCompare.compare("2.0", "1.99.99"))
        assertEquals(0, VersionCompare.compare("1.2", "1.2.0"))
    }
}
