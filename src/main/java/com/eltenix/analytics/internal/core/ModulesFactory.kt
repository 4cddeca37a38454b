/*
 * Creates each feature module on first request and keeps it for the life of the factory. Every
 * module gets the services factory. The A/B test module also gets the event controller and the
 * optional listener, and the analytics module gets the context. The constructor parameters are
 * held only through the lazy initializers.
 */
package com.eltenix.analytics.internal.core

import android.content.Context

import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.modues.abtest.AbTestLogic
import com.eltenix.analytics.internal.modues.abtest.IAbTestLogic
import com.eltenix.analytics.internal.modues.analytics.AnalyticsLogic
import com.eltenix.analytics.internal.modues.analytics.IAnalyticLogic
import com.eltenix.analytics.internal.modues.anticheat.AntiCheatLogic
import com.eltenix.analytics.internal.modues.anticheat.IAntiCheatLogic
import com.eltenix.analytics.internal.modues.messaging.IMessaging
import com.eltenix.analytics.internal.modues.messaging.MessagingLogic
import com.eltenix.analytics.internal.modues.people.IPeopleLogic
import com.eltenix.analytics.internal.modues.people.PeopleLogic
import com.eltenix.analytics.internal.modues.purchases.IPurchases
import com.eltenix.analytics.internal.modues.purchases.PurchasesLogic

internal class ModulesFactory constructor(
    servicesFactory: IServicesFactory,
    eventController: IEventController,
    listener: DTDRemoteConfigListener?, context: Context
) :
    IModulesFactory {
    /**
     * These getters can be declared before the lazy fields they read because the delegates are
     * created during construction, before any getter can run.
     */
    override fun getAbTestLogic(): IAbTestLogic = abTestLogic

    override fun getAnalyticsLogic(): IAnalyticLogic = analyticsLogic

    override fun getAntiCheatLogic(): IAntiCheatLogic = antiCheatLogic

    override fun getMessagingLogic(): IMessaging = messagingLogic

    override fun getPeopleLogic(): IPeopleLogic = peopleLogic

    override fun getPurchasesLogic(): IPurchases = purchasesLogic

    /**
     * PUBLICATION mode lets concurrent first calls each run the initializer. Only the first
     * finished instance is stored and returned to all callers, so a module constructor may run
     * more than once.
     */
    private val abTestLogic by lazy(LazyThreadSafetyMode.PUBLICATION) {
        AbTestLogic(servicesFactory, eventController, listener)
    }

    private val analyticsLogic by lazy(LazyThreadSafetyMode.PUBLICATION) {
        AnalyticsLogic(servicesFactory, context)
    }

    private val antiCheatLogic by lazy(LazyThreadSafetyMode.PUBLICATION) {
        AntiCheatLogic(servicesFactory)
    }

    private val peopleLogic by lazy(LazyThreadSafetyMode.PUBLICATION) {
        PeopleLogic(servicesFactory)
    }

    private val messagingLogic by lazy(LazyThreadSafetyMode.PUBLICATION) {
        MessagingLogic(servicesFactory)
    }

    private val purchasesLogic by lazy(LazyThreadSafetyMode.PUBLICATION) {
        PurchasesLogic(servicesFactory)
    }
}
