package com.eltenix.analytics.internal.services

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.backend.repository.JsonParser
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.managers.DTDPlatformOwner
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.eltenix.analytics.internal.platform.GoogleAdvertisingIdResult
import com.eltenix.analytics.internal.platform.gateway.IApplicationGateway
import com.eltenix.analytics.internal.platform.repository.playservice.IReferrerStateListener
import com.eltenix.analytics.internal.platform.repository.playservice.InstallReferrerState
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerState
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IStorage
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.validator.Validator
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID

/**
 * The projects row of the application key, found or created on construction. The values this
 * service alone writes (tracking, referrer mark, configuration) are kept in memory too; each write
 * re-reads the row, since the user service writes its activeUserId.
 */
internal class ProjectService(
    private val storage: IStorage,
    private val gateway: IApplicationGateway,
    override val applicationKey: String
) : IProjectService {

    private val applicationData by lazy(LazyThreadSafetyMode.PUBLICATION) { gateway.getApplicationData() }
    private val project: Project = findProject() ?: createProject()
    private var userCountingSwitchedOff = false
    @Volatile
    private var identifiers: DeviceIdentifiers? = null

    override val projectId: Long = project.idKey

    override var config: BackendConfig =
        JsonParser().parseConfig(project.configuration) ?: ConfigEntry.setDefaultConfiguration()
        private set

    /** True while the row holds no value. */
    override var trackingAvailable: Boolean = project.trackingAvailable != 0
        set(value) {
            field = value
            updateProject { trackingAvailable = if (value) 1 else 0 }
        }

    override var isRefererSent: Boolean = project.isReferralSent == true.toString()
        set(value) {
            field = value
            updateProject { isReferralSent = value.toString() }
        }

    override val numberOfCurrencies: Int get() = config.numberOfCurrencies
    override val isUserCounting: Boolean get() = config.userCounting
    override val sdkVersion: String get() = applicationData.sdkVersionName
    override val deviceConstants: DeviceConstants by lazy(LazyThreadSafetyMode.PUBLICATION) { gateway.getDeviceConstants() }
    override val deviceResolution: DeviceResolution by lazy(LazyThreadSafetyMode.PUBLICATION) { gateway.getDeviceResolution() }

    private val platform: Pair<DTDPlatformOwner, AdvertisingIdResult?> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        readAdvertisingId()
    }
    override val advertisingId: AdvertisingIdResult? get() = platform.second
    override val deviceOwner: DTDPlatformOwner get() = platform.first

    /**
     * Created on first read: the device's id is its android id, or a random UUID where it has none.
     */
    override val deviceIdentifiers: DeviceIdentifiers
        get() = synchronized(this) {
            identifiers ?: (storage.select(TABLE_IDENTIFIERS, DeviceIdentifiers.getColumnsTypes(), byProject()).firstOrNull() as DeviceIdentifiers?
                ?: DeviceIdentifiers(
                    projectId,
                    deviceIdentifier = deviceConstants.androidId.ifBlank { UUID.randomUUID().toString() },
                    uuid = UUID.randomUUID().toString()
                ).also { storage.insert(TABLE_IDENTIFIERS, it) }).also { identifiers = it }
        }

    /**
     * Stores the configuration and hands it to the Validator; checkIfNeedRemoveUsersData then
     * tells whether it switched user counting off.
     */
    override fun applyConfig(config: BackendConfig) {
        userCountingSwitchedOff = this.config.userCounting && !config.userCounting
        this.config = config
        updateValidator()
        updateProject { configuration = config.toJson() }
    }

    override fun checkIfNeedRemoveUsersData(): Boolean = userCountingSwitchedOff

    /** Written to the project's row, whatever row id the given identifiers carry. */
    override fun updateDeviceIdentifiers(identifiers: DeviceIdentifiers) = synchronized(this) {
        val row = identifiers.copy(projectId = projectId, idKey = deviceIdentifiers.idKey)
        storage.update(TABLE_IDENTIFIERS, row)
        this.identifiers = row
    }

    /**
     * The store may answer on another thread: the referrer is handed back on the incoming queue.
     * Nothing is called back when there is none.
     */
    override fun getReferrerData(callback: (referrer: String) -> Unit) {
        gateway.getInstallReferrer(object : IReferrerStateListener {
            override fun onReferrerState(referrerState: ReferrerState) {
                val data = (referrerState as? ReferrerState.Received)?.installReferrerState
                if (data is InstallReferrerState.InstallReferrerData) {
                    QueueManager.runIncoming { callback(data.installReferrer) }
                }
            }

            override fun onReferrerStateClose(referrerState: ReferrerState) {}
        })
    }

    override fun updateValidator() = Validator.updateConfig(config)

    override fun paramsCount(): Int = config.eventParamsCount

    /**
     * SHA-256 (hex) of the active user's id; the default user's account is the device's id.
     */
    override fun getObfuscatedAccountId(): String {
        val activeUser = findProject()?.activeUserId?.let { id ->
            storage.select(TABLE_USERS, User.getColumnsTypes(), listOf(EventParam("_id", SqlValue.Long(id)))).firstOrNull() as User?
        }
        val accountId = activeUser?.takeIf { it.isDefaultUser != 1 }?.userId ?: deviceIdentifiers.deviceIdentifier ?: ""
        return MessageDigest.getInstance("SHA-256").digest(accountId.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** The purchases in their order, the first one of each order id. */
    override fun gerActualPurchaseList(purchases: List<JSONObject>): List<JSONObject> {
        val orderIds = mutableSetOf<String>()
        return purchases.filter { !it.has(ORDER_ID) || orderIds.add(it.get(ORDER_ID).toString()) }
    }

    private fun byProject() = listOf(EventParam("projectId", SqlValue.Long(projectId)))

    private fun findProject(): Project? = storage.select(
        TABLE_PROJECTS, Project.getColumnsTypes(), listOf(EventParam("applicationKey", SqlValue.String(applicationKey)))
    ).firstOrNull() as Project?

    private fun createProject(): Project = Project(
        applicationKey,
        applicationBundle = applicationData.packageName,
        applicationVersion = applicationData.versionName,
        applicationBuildVersion = applicationData.versionCode.toString()
    ).also { storage.insert(TABLE_PROJECTS, it) }

    private fun updateProject(change: Project.() -> Unit) {
        findProject()?.let {
            it.change()
            storage.update(TABLE_PROJECTS, it)
        }
    }

    /** Google when its advertising id answers, else Huawei when its does, else Other (no id). */
    private fun readAdvertisingId(): Pair<DTDPlatformOwner, AdvertisingIdResult?> {
        val google = gateway.getGoogleAdvertisingIdResult()
        if (google is GoogleAdvertisingIdResult.AdvertisingId) {
            return DTDPlatformOwner.Google to AdvertisingIdResult.AdvertisingId(google.token, google.isLimitAdTrackingEnabled)
        }
        val huawei = gateway.getHuaweiAdvertisingIdResult()
        if (huawei.exception == null) {
            return DTDPlatformOwner.Huawei to AdvertisingIdResult.AdvertisingId(huawei.tokenId, huawei.isLimitAdTrackingEnabled)
        }
        return DTDPlatformOwner.Other to null
    }

    private companion object {
        const val TABLE_PROJECTS = "projects"
        const val TABLE_USERS = "users"
        const val TABLE_IDENTIFIERS = "deviceIdentifiers"
        const val ORDER_ID = "orderId"
    }
}
