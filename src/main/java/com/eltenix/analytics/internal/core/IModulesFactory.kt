/*
 * Builds the logic object behind each public proxy; Core.initialize asks for each one once and
 * hands it to the matching proxy.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.modues.abtest.IAbTestLogic
import com.eltenix.analytics.internal.modues.analytics.IAnalyticLogic
import com.eltenix.analytics.internal.modues.anticheat.IAntiCheatLogic
import com.eltenix.analytics.internal.modues.messaging.IMessaging
import com.eltenix.analytics.internal.modues.people.IPeopleLogic
import com.eltenix.analytics.internal.modues.purchases.IPurchases

/**
 * One logic per module.
 */
internal interface IModulesFactory {
    fun getAbTestLogic(): IAbTestLogic
    fun getAnalyticsLogic(): IAnalyticLogic
    fun getAntiCheatLogic(): IAntiCheatLogic
    fun getMessagingLogic(): IMessaging
    fun getPeopleLogic(): IPeopleLogic
    fun getPurchasesLogic(): IPurchases
}
