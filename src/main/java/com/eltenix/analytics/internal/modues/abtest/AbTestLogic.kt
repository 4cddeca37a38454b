/*
 * Runs the A/B test flow in two network round trips. startActivity fetches the offer; then, on the
 * incoming queue, keepOffer writes it to storage before joinExperiment asks for one experiment's
 * group, whose answer is stored as the involvement and handed to apply. tryStartInvolvedExperiment
 * reaches apply from storage alone, with no request. The active flag and the config map are the
 * only in-memory state, and the rest is read back from the three tables on each use. For that
 * reason keepOffer must run before joinExperiment, which reads the states just written.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.internal.backend.repository.AbTestOffer
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.RemoteConfigSealedClass
import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsExperiment
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsExperimentState
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsProject
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.network.request.platform.UrlBuilder
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.backendMessage
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the experiments the backend offers to the active user and applies the group configuration
 * of the one the user is involved in. Requests run on the network queue; their answers are handed
 * back to the incoming queue and dropped when the activity has stopped meanwhile.
 *
 * abTestExperimentsState holds, per user and experiment row: runAbility, "true" while the
 * experiment is in the user's latest offer, and involvement, the JSON of the joined group
 * (experimentId, group, config) once the backend has put the user into one.
 */
internal class AbTestLogic(
    servicesFactory: IServicesFactory,
    private val eventController: IEventController,
    private val listener: DTDRemoteConfigListener?
) : IAbTestLogic {
    /**
     * Services are taken from the factory once, whereas the active user is read from userService
     * at each call.
     */
    private val storage = servicesFactory.storage
    private val backendRepository = servicesFactory.backendRepository
    private val projectService = servicesFactory.projectService
    private val userService = servicesFactory.userService

    /**
     * Set by startActivity and cleared by stopActivity. Every answer checks it on the incoming
     * queue before touching storage or config.
     */
    private var active = false
    /**
     * Values of the applied group's config; empty until apply runs and again after resetConfig.
     */
    private var config = mapOf<String, Any>()

    override fun startActivity() {
        // A second call while active starts no new request.
        if (active) return
        active = true
        // The message and user key are taken now, on the caller's queue, so the answer is stored
        // for the user who was active when the request began.
        val message = projectService.backendMessage(userService.activeUser)
        val userKey = userService.activeUser.idKey
        QueueManager.runNetwork {
            val offer = backendRepository.requestABTestOffer(url(UrlBuilder.SEGMENT_AB_TEST_OFFER), message)
            QueueManager.runIncoming {
                // If stopActivity ran during the request, the answer is dropped: nothing is
                // stored, applied or reported to the listener.
                if (!active) return@runIncoming
                if (offer == null) {
                    fail("No A/B test offer received")
                } else {
                    keepOffer(offer, userKey)
                    joinExperiment(message, userKey)
                }
            }
        }
    }

    override fun stopActivity() {
        // Only stops pending answers; the applied config stays until resetConfig.
        active = false
    }

    override fun getConfig(): Map<String, Any> = config

    override fun resetConfig() {
        // Clears the served values only. The stored involvement is kept, so
        // tryStartInvolvedExperiment can apply it again.
        config = mapOf()
    }

    override fun tryStartInvolvedExperiment() {
        // Only states still in the latest offer count, so an involvement in an experiment missing
        // from that offer is not applied; the first involved state in storage order wins.
        val involvement = runnableStates(userService.activeUser.idKey).firstNotNullOfOrNull { it.involvement }
        if (involvement == null) {
            Logger.info("The user is involved in no A/B experiment")
            return
        }
        apply(involvement)
    }

    private fun keepOffer(offer: AbTestOffer, userKey: Long) {
        val projectId = projectService.projectId
        // Only the first matching project row is read and given the offer's version; if there is
        // none, a new row is inserted.
        val project = storage.select(TABLE_PROJECT, AbTestsProject.getColumnsTypes(), byProject(projectId))
            .firstOrNull() as AbTestsProject?
        if (project == null) {
            storage.insert(TABLE_PROJECT, AbTestsProject(projectId, offer.version))
        } else {
            project.version = offer.version
            storage.update(TABLE_PROJECT, project)
        }

        // Offered experiments are matched to stored rows by the backend id. An unmatched one gets
        // a new row with idKey -1, which selects insert below.
        val experiments = experiments(projectId)
        offer.experiments.forEach { offered ->
            val row = experiments.find { it.experimentId == offered.id } ?: AbTestsExperiment(projectId)
            row.experimentId = offered.id
            row.creationDate = offered.creationDate
            row.updateDate = offered.updateDate
            row.completionDate = offered.completionDate
            row.isTesting = offered.isTesting
            // The offered parameters are kept as JSON array text.
            row.parameters = JSONArray(offered.parameters).toString()
            row.conditions = offered.conditions
            if (row.idKey == -1L) storage.insert(TABLE_EXPERIMENTS, row) else storage.update(TABLE_EXPERIMENTS, row)
        }

        // Experiments are selected again after the upserts so that rows inserted above are
        // included with their table keys.
        val states = states(userKey)
        experiments(projectId).forEach { experiment ->
            val runAbility = offer.experiments.any { it.id == experiment.experimentId }.toString()
            // A state's experimentId holds the experiment row's idKey, not the backend id.
            val state = states.find { it.experimentId == experiment.idKey }
            if (state == null) {
                // A user gets no state row for an experiment that is not in the offer.
                if (runAbility == RUNNABLE) {
                    storage.insert(TABLE_STATES, AbTestsExperimentState(userKey, experiment.idKey, runAbility))
                }
            } else if (state.runAbility != runAbility) {
                state.runAbility = runAbility
                storage.update(TABLE_STATES, state)
            }
        }
    }

    /**
     * Asks for the group configuration of the experiment the user is involved in, or else of the
     * first one offered.
     */
    private fun joinExperiment(message: BackendMessage, userKey: Long) {
        val runnable = runnableStates(userKey)
        // Only runnable states are considered; with none, nothing is requested and the listener
        // hears nothing.
        val state = runnable.find { it.involvement != null } ?: runnable.firstOrNull() ?: return
        // Turns the state's row key back into the backend id the URL needs; a missing row also
        // ends here without a callback.
        val experimentId = experiments(projectService.projectId).find { it.idKey == state.experimentId }?.experimentId
            ?: return
        QueueManager.runNetwork {
            // For example, experimentId 12 gives the config segment with the experiment-id query
            // parameter set to "12".
            val result = backendRepository.requestABTestConfig(url(UrlBuilder.SEGMENT_AB_TEST_CONFIG, experimentId), message)
            QueueManager.runIncoming {
                if (!active) return@runIncoming
                when (result) {
                    is RemoteConfigSealedClass.Success -> {
                        // The involvement keeps experimentId, group and the config as a nested
                        // object, the layout apply reads back.
                        val involvement = JSONObject().put(KEY_EXPERIMENT_ID, result.experimentId)
                            .put(KEY_GROUP, result.group).put(KEY_CONFIG, JSONObject(result.config)).toString()
                        // state is the object read before the request, and its update writes back
                        // all its fields together with the new involvement.
                        state.involvement = involvement
                        // Stored before apply, so tryStartInvolvedExperiment finds it on a later
                        // start.
                        storage.update(TABLE_STATES, state)
                        apply(involvement)
                    }
                    is RemoteConfigSealedClass.Failure -> fail(result.message)
                }
            }
        }
    }

    /**
     * Serves the values of a stored involvement and tells the analytics side and the listener.
     */
    private fun apply(involvement: String) {
        val joined = JSONObject(involvement)
        val values = joined.getJSONObject(KEY_CONFIG)
        // Each key of the config object maps to its org.json value, so nested objects and arrays
        // stay JSONObject and JSONArray. For example,
        // {"experimentId":12,"group":"B","config":{"price":0.99}} yields config {price=0.99}.
        config = values.keys().asSequence().associateWith { values.get(it) }
        Logger.info("A/B experiment ${joined.getLong(KEY_EXPERIMENT_ID)} applied: group ${joined.getString(KEY_GROUP)}")
        // Reported as a custom event carrying the experiment id and group, in the example
        // experimentId=12 and group=B.
        eventController.customEvent(
            EVENT_NAME,
            mapOf(KEY_EXPERIMENT_ID to joined.getLong(KEY_EXPERIMENT_ID), KEY_GROUP to joined.getString(KEY_GROUP))
        )
        // The listener is called after config is set, so getConfig inside the callback returns the
        // new values.
        listener?.onConfigApplied(config)
    }

    /**
     * A failure leaves config and the stored states unchanged.
     */
    private fun fail(message: String) {
        Logger.error(message)
        listener?.onConfigFailed(message)
    }

    /**
     * Every stored experiment of the project, whether or not it is in the latest offer.
     */
    private fun experiments(projectId: Long) =
        storage.select(TABLE_EXPERIMENTS, AbTestsExperiment.getColumnsTypes(), byProject(projectId))
            .map { it as AbTestsExperiment }

    private fun states(userKey: Long) = storage.select(
        TABLE_STATES, AbTestsExperimentState.getColumnsTypes(), listOf(EventParam("userId", SqlValue.Long(userKey)))
    ).map { it as AbTestsExperimentState }

    /**
     * runAbility is compared as text, so only the exact string "true" counts.
     */
    private fun runnableStates(userKey: Long) = states(userKey).filter { it.runAbility == RUNNABLE }

    private fun byProject(projectId: Long) = listOf(EventParam("projectId", SqlValue.Long(projectId)))

    /**
     * The experiment id is added as a query parameter only when given; the offer request passes
     * none.
     */
    private fun url(segment: String, experimentId: Long? = null) = UrlBuilder().apply {
        appendSegment(segment)
        experimentId?.let { setQueryParam(UrlBuilder.PARAM_EXPERIMENT_ID, it.toString()) }
    }.url


    private companion object {
        /**
         * runAbility values are stored as text, and this is the one that marks a runnable
         * experiment.
         */
        const val RUNNABLE = "true"
        const val TABLE_PROJECT = "abTestProject"
        const val TABLE_EXPERIMENTS = "abTestExperiments"
        const val TABLE_STATES = "abTestExperimentsState"
        const val KEY_EXPERIMENT_ID = "experimentId"
        const val KEY_GROUP = "group"
        const val KEY_CONFIG = "config"
        const val EVENT_NAME = "ab_test_applied"
    }
}
