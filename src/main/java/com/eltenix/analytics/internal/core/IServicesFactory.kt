/*
 * Gives modules access to the SDK's shared storage, backend repository and services. In
 * ServicesFactory every member is created lazily, so reading one service may first build the
 * services it depends on.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.backend.repository.IBackendRepository
import com.eltenix.analytics.internal.services.IActivityService
import com.eltenix.analytics.internal.services.IAnalyticsConfigService
import com.eltenix.analytics.internal.services.ICurrencyAccrualService
import com.eltenix.analytics.internal.services.IEventsService
import com.eltenix.analytics.internal.services.ILevelResourceService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.IPurchasesService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.ISubscriptionService
import com.eltenix.analytics.internal.services.ITimerService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.storage.IStorage

/**
 * Every service, created once over one storage, one platform gateway and one backend repository.
 */
internal interface IServicesFactory {
    /**
     * storage and backendRepository are the single instances that every storage-backed or
     * network-backed service here is built over.
     */
    val storage: IStorage
    val backendRepository: IBackendRepository
    /**
     * projectService is the only one built with the application key; the other services reach the
     * project through it.
     */
    val projectService: IProjectService
    val userService: IUserService
    val activityService: IActivityService
    val analyticsConfigService: IAnalyticsConfigService
    val eventsService: IEventsService
    val reportService: IReportService
    val currencyAccrualService: ICurrencyAccrualService
    val levelResourceService: ILevelResourceService
    val timerService: ITimerService
    val peopleService: IPeopleService
    val subscriptionService: ISubscriptionService
    val purchasesService: IPurchasesService
}
