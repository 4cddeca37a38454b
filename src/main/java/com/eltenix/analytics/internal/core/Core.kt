/*
 * Holds the SDK's public proxies as one process-wide object and wires them to their logic in
 * initialize. The proxies exist as soon as Core is loaded, so the app can reach them before
 * initialize. initialize builds one ServicesFactory and one ModulesFactory for the given key and
 * hands each proxy its logic. It then puts the start sequence on QueueManager's incoming queue.
 */
package com.eltenix.analytics.internal.core

import android.app.Application
import android.content.Context
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.analytics.DTDAnalyticsConfiguration
import com.eltenix.analytics.internal.lifecycle.LifecycleRepository
import com.eltenix.analytics.internal.modues.abtest.AbTestProxy
import com.eltenix.analytics.internal.modues.abtest.IAbTestProxy
import com.eltenix.analytics.internal.modues.analytics.AnalyticsProxy
import com.eltenix.analytics.internal.modues.analytics.IAnalyticsProxy
import com.eltenix.analytics.internal.modues.anticheat.AntiCheatProxy
import com.eltenix.analytics.internal.modues.anticheat.IAntiCheatProxy
import com.eltenix.analytics.internal.modues.messaging.IMessagingProxy
import com.eltenix.analytics.internal.modues.messaging.MessagingLogicProxy
import com.eltenix.analytics.internal.modues.observers.AnalyticsObserver
import com.eltenix.analytics.internal.modues.observers.IAnalyticsObserver
import com.eltenix.analytics.internal.modues.people.IPeopleLogicProxy
import com.eltenix.analytics.internal.modues.people.PeopleLogicProxy
import com.eltenix.analytics.internal.modues.purchases.IPurchasesProxy
import com.eltenix.analytics.internal.modues.purchases.PurchasesProxy
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * The SDK's start, and the proxies and observer that the app calls. Calls made before initialize
 * are queued behind it.
 */
object Core {
    /**
     * This AnalyticsProxy instance is both passed to ModulesFactory and exposed as analyticsProxy,
     * so the logic and the app share it.
     */
    private val analytics = AnalyticsProxy()
    /**
     * The same object as analyticsObserver; it is kept here with its concrete type.
     */
    private val observer = AnalyticsObserver()

    val analyticsProxy: IAnalyticsProxy = analytics
    val peopleProxy: IPeopleLogicProxy = PeopleLogicProxy()
    val purchasesProxy: IPurchasesProxy = PurchasesProxy()
    val messagingProxy: IMessagingProxy = MessagingLogicProxy()
    val antiCheatProxy: IAntiCheatProxy = AntiCheatProxy()
    val abTestProxy: IAbTestProxy = AbTestProxy()
    val analyticsObserver: IAnalyticsObserver = observer

    /**
     * Starts the SDK for the app's application key: every module over one services factory, the
     * configuration applied, and the start sequence run on the SDK's queue.
     */
    fun initialize(
        context: Context,
        applicationKey: String,
        configuration: DTDAnalyticsConfiguration,
        remoteConfigListener: DTDRemoteConfigListener? = null
    ) {
        // Only the application context is kept. The cast to Application below throws
        // ClassCastException if that context is not an Application.
        val applicationContext = context.applicationContext
        val servicesFactory = ServicesFactory(applicationContext, applicationKey)
        val modulesFactory: IModulesFactory = ModulesFactory(servicesFactory, analytics, remoteConfigListener, applicationContext)
        // One LifecycleRepository is shared by the analytics and A/B test proxies.
        val lifecycle = LifecycleRepository(applicationContext as Application)

        // analyticsLogic and peopleLogic are held in locals because the queued start sequence
        // calls them again after the proxies are wired.
        val analyticsLogic = modulesFactory.getAnalyticsLogic()
        val peopleLogic = modulesFactory.getPeopleLogic()
        analyticsProxy.initialize(analyticsLogic, lifecycle)
        peopleProxy.initialize(peopleLogic)
        purchasesProxy.initialize(modulesFactory.getPurchasesLogic())
        messagingProxy.initialize(modulesFactory.getMessagingLogic())
        antiCheatProxy.initialize(modulesFactory.getAntiCheatLogic())
        abTestProxy.initialize(modulesFactory.getAbTestLogic(), lifecycle)
        // From here on the observer forwards to the same analytics logic the proxy uses.
        analyticsObserver.addLogicReceiver(analyticsLogic)

        // On the queue, callbacks are prepared before the configuration is applied and the SDK
        // started. The A/B test activity starts after tryStartSDK, and finishInitialization comes
        // last.
        QueueManager.runIncoming {
            analyticsLogic.prepareCallBacks()
            peopleLogic.prepareCallBacks()
            analyticsLogic.applyAnalyticsConfiguration(configuration)
            analyticsLogic.tryStartSDK()
            abTestProxy.startActivity()
            analyticsObserver.finishInitialization()
        }
    }
}
