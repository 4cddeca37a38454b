package com.eltenix.example

import com.eltenix.analytics.external.DTDTrackingStatus
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterString
import com.eltenix.analytics.internal.services.runAndDrain
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/**
 * The example: an app's part, on Robolectric. It starts the SDK through Core against the backend
 * stand-in on 127.0.0.1, makes a few calls of each module and prints what the stand-in received.
 * Run it with the command in README.md; the usual test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, null, null)
        val standIn = BackendStandIn(0)
        Core.analyticsProxy.setCustomUrl(standIn.url)
        Core.analyticsObserver.setInitializationCallBack { println("The SDK has started") }
        Core.initialize(app, "example-key", DTDAnalyticsConfiguration(DTDTrackingStatus.Enable))

        Core.analyticsProxy.currencyAccrual("gold", 50, "quest", DTDAccrualType.Earned)
        Core.analyticsProxy.levelUp(2, mapOf("gold" to 50L))
        Core.analyticsProxy.customEvent("example_opened", mapOf("screen" to "main"))
        Core.peopleProxy.setValue("setValue", "name", PeopleParameterString("Ann"))
        Core.purchasesProxy.realCurrencyPayment("order-1", 1.99, "starter_pack", "USD")
        Core.messagingProxy.pushToken("example-token", true)
        Core.antiCheatProxy.verifyPaymentWithCompletion("starter_pack", "order-1", "receipt") { println("Receipt: $it") }
        repeat(3) { runAndDrain { Core.analyticsProxy.sendBufferedEvents() } }
        shadowOf(Looper.getMainLooper()).idle()
        println("Remote config: ${Core.abTestProxy.getConfig()}")

        standIn.printReceived()
        standIn.stop()
    }
}
