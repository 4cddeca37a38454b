package com.eltenix.analytics.internal.modues.anticheat

import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.core.ServicesFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AntiCheatTest {
    /**
     * The URL is set while the test object is built, before any proxy call can reach the backend.
     */
    private val standIn = BackendStandIn(0).also { API.TEST_CUSTOM_URL = it.url }
    private val proxy = AntiCheatProxy()

    @After
    fun tearDown() {
        standIn.stop()
        API.TEST_CUSTOM_URL = ""
    }

    private fun verify(): Any? {
        val answer = LinkedBlockingQueue<Any>()
        proxy.verifyPaymentWithCompletion("gems", "t1", """{"token":"r1"}""") { answer.put(it) }
        // Waits up to 20 seconds for the completion; on timeout poll gives null, which fails the
        // comparison with any expected response.
        return answer.poll(20, TimeUnit.SECONDS)
    }

    @Test
    fun receiptIsVerifiedOnlyAfterTheStandInIsToldSo() {
        assertEquals(DTDVerifyResponse.Failed, verify())
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
        // Installer info is set first because the factory reads it from the package manager.
        proxy.initialize(AntiCheatLogic(ServicesFactory(context, "app-key")))
        assertEquals(DTDVerifyResponse.NotVerified, verify())
        standIn.setReceiptsVerified(true)
        assertEquals(DTDVerifyResponse.Verified, verify())
    }
}
