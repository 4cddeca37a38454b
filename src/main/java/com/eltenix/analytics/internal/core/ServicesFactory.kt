/*
 * Builds the SDK's services for one context and application key, wiring each to the others it
 * needs. Every member is a lazy property, so the first read of a service also creates its
 * dependencies. For example, reading reportService first builds storage, the gateway,
 * projectService, userService, eventsService and backendRepository. No service depends on itself
 * through another, with storage and projectService at the root.
 */
package com.eltenix.analytics.internal.core

import android.content.Context
import com.eltenix.analytics.internal.backend.repository.BackendRepository
import com.eltenix.analytics.internal.backend.repository.IBackendRepository
import com.eltenix.analytics.internal.platform.gateway.ApplicationGateway
import com.eltenix.analytics.internal.services.ActivityService
import com.eltenix.analytics.internal.services.AnalyticsConfigService
import com.eltenix.analytics.internal.services.CurrencyAccrualService
import com.eltenix.analytics.internal.services.EventsService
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
import com.eltenix.analytics.internal.services.LevelResourceService
import com.eltenix.analytics.internal.services.PeopleService
import com.eltenix.analytics.internal.services.ProjectService
import com.eltenix.analytics.internal.services.PurchasesService
import com.eltenix.analytics.internal.services.ReportService
import com.eltenix.analytics.internal.services.SubscriptionService
import com.eltenix.analytics.internal.services.TimerService
import com.eltenix.analytics.internal.services.UserService
import com.eltenix.analytics.internal.storage.IStorage
import com.eltenix.analytics.internal.storage.Storage

/**
 * Each service is created on its first use and shared from then on, all over one storage, one
 * platform gateway and one backend repository.
 */
internal class ServicesFactory(context: Context, applicationKey: String) : IServicesFactory {
    /**
     * PUBLICATION mode lets concurrent first reads each run the initializer, but every reader then
     * gets the first value stored; an instance built by a losing thread is dropped.
     */
    private val gateway by lazy(LazyThreadSafetyMode.PUBLICATION) { ApplicationGateway(context) }

    /**
     * Every service below that takes storage receives this one instance.
     */
    override val storage: IStorage by lazy(LazyThreadSafetyMode.PUBLICATION) { Storage(context) }

    override val backendRepository: IBackendRepository by lazy(LazyThreadSafetyMode.PUBLICATION) { BackendRepository() }

    /**
     * applicationKey is used only here, together with the gateway; every other service that needs
     * the project takes projectService.
     */
    override val projectService: IProjectService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ProjectService(storage, gateway, applicationKey)
    }

    /**
     * userService is built over storage and projectService, and most services below take it.
     */
    override val userService: IUserService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        UserService(storage, projectService)
    }

    override val activityService: IActivityService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        ActivityService(userService, projectService)
    }

    override val analyticsConfigService: IAnalyticsConfigService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // The only service other than reportService that talks to the backend repository.
        AnalyticsConfigService(backendRepository, projectService, userService)
    }

    override val eventsService: IEventsService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        EventsService(storage, userService, projectService)
    }

    override val reportService: IReportService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // The only service here built over both eventsService and backendRepository; it reads
        // storage, events, user and project.
        ReportService(storage, eventsService, userService, projectService, backendRepository)
    }

    override val currencyAccrualService: ICurrencyAccrualService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        CurrencyAccrualService(storage, userService)
    }

    override val levelResourceService: ILevelResourceService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        LevelResourceService(storage, userService)
    }

    override val timerService: ITimerService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // timerService takes only projectService, yet its first read still builds storage and the
        // gateway through projectService.
        TimerService(projectService)
    }

    override val peopleService: IPeopleService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // peopleService is built over eventsService, so its first read also builds the events
        // chain.
        PeopleService(storage, userService, eventsService)
    }

    override val subscriptionService: ISubscriptionService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // The subscription and purchases services take the same storage and projectService
        // instances.
        SubscriptionService(storage, projectService)
    }

    override val purchasesService: IPurchasesService by lazy(LazyThreadSafetyMode.PUBLICATION) {
        PurchasesService(storage, projectService)
    }
}
