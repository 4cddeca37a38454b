/*
 * Runs BackendRepository against a BackendStandIn server that serves files from a temp directory.
 * Each test builds a URL with UrlBuilder for one segment and a BackendMessage whose headers
 * ContentBuilder derives from Identifiers. It then checks what the repository parsed, or what the
 * server received and decoded. setUp fills the directory and points API.TEST_CUSTOM_URL at the
 * server. tearDown stops the server and clears both URL overrides, which are set through API and
 * so outlive a single test.
 */
package com.eltenix.analytics.internal.backend

import android.util.Log
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.repository.BackendMessage
import com.eltenix.analytics.internal.backend.repository.BackendRepository
import com.eltenix.analytics.internal.backend.repository.RemoteConfigSealedClass
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.backend.repository.contentbuilder.ContentBuilder
import com.eltenix.analytics.internal.datacompression.DataCompressor
import com.eltenix.analytics.internal.network.request.platform.UrlBuilder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.backend.BackendStandIn
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class BackendTest {
    /**
     * JUnit builds a new instance per test, so each test has its own directory and server.
     */
    private val dir = Files.createTempDirectory("backend").toFile()
    private val server = BackendStandIn(0, dir)
    private val repository = BackendRepository()
    private val contentBuilder = ContentBuilder(DataCompressor())

    @Before
    fun setUp() {
        // The source path is relative to the test run's working directory. copyTo would throw if
        // the target existed, which cannot happen in a fresh directory.
        File("stubs/backend/abtests.json").copyTo(File(dir, "abtests.json"))
        // Only sessionTimeout and exclusions are written, so every other BackendConfig field must
        // come from its default.
        File(dir, "config.json").writeText("""{"sessionTimeout": 1000, "exclusions": {"ce": ["x"], "al": []}}""")
        API.TEST_CUSTOM_URL = server.url
    }

    @After
    fun tearDown() {
        server.stop()
        API.TEST_CUSTOM_URL = ""
        API.TEST_PROXY_URL = ""
    }

    /**
     * The experiment id is added as a query parameter only when given, as the A/B config request
     * needs.
     */
    private fun url(segment: String, experimentId: String? = null) = UrlBuilder().apply {
        appendSegment(segment)
        experimentId?.let { setQueryParam(UrlBuilder.PARAM_EXPERIMENT_ID, it) }
    }.url

    /**
     * Only the base64 headers of ContentBuilder's output are used, so the content is empty; body
     * stays null unless a test supplies one.
     */
    private fun message(ids: Identifiers, body: String? = null) =
        BackendMessage("app-key", contentBuilder.getContent("", ids).base64Headers, body)

    @Test
    fun configurationParsedWithDefaultsForMissingKeys() {
        val config = repository.requestConfig(url(UrlBuilder.SEGMENT_CONFIG), message(Identifiers("d1")))
        val expected = BackendConfig(sessionTimeout = 1000, exclusions = mapOf("ce" to listOf("x"), "al" to emptyList()))
        assertEquals(expected, config)
        // A second identical request must parse to the same config.
        assertEquals(expected, repository.requestConfig(url(UrlBuilder.SEGMENT_CONFIG), message(Identifiers("d1"))))
    }

    @Test
    fun proxySettingCarriesTheRequest() {
        // The .invalid domain never resolves, so the request can only succeed through the proxy
        // URL.
        API.TEST_CUSTOM_URL = "http://backend.invalid"
        API.TEST_PROXY_URL = server.url
        assertEquals(1000L, repository.requestConfig(url(UrlBuilder.SEGMENT_CONFIG), message(Identifiers("d1")))?.sessionTimeout)
    }

    @Test
    fun compressedReportDecodedWithItsIdentifiers() {
        val json = """{"events":[{"code":"ce","name":"level_end"}]}"""
        // The slash, the space and the numeric id check that identifiers survive header encoding;
        // the server reports them all as strings, so 7 arrives as "7".
        val content = contentBuilder.getContent(json, Identifiers("device/1", userId = "user 1", eltenixId = 7))
        val report = repository.sendAnalytics(url(UrlBuilder.SEGMENT_ANALYTICS), BackendMessage("app-key", content.base64Headers), json)
        assertTrue(report.delivered)
        val received = server.reports.single()
        // Both sides go through JSONObject so formatting differences don't matter.
        assertEquals(JSONObject(json).toString(), received.json.toString())
        assertEquals(mapOf("DeviceId" to "device/1", "UserId" to "user 1", "EltenixId" to "7"), received.identifiers)
    }

    @Test
    fun receiptNotVerifiedUntilTheStandInIsTold() {
        val message = message(Identifiers("d1"), """{"receipt":"r1"}""")
        // The same message is sent twice; only the server's switch changes the answer from
        // NotVerified to Verified.
        assertEquals(DTDVerifyResponse.NotVerified, repository.sendVerifyReceipt(url(UrlBuilder.SEGMENT_VERIFY_RECEIPT), message))
        server.setReceiptsVerified(true)
        assertEquals(DTDVerifyResponse.Verified, repository.sendVerifyReceipt(url(UrlBuilder.SEGMENT_VERIFY_RECEIPT), message))
    }

    @Test
    fun abTestOfferAndGroupConfigParsed() {
        val offer = repository.requestABTestOffer(url(UrlBuilder.SEGMENT_AB_TEST_OFFER), message(Identifiers("d1")))!!
        val experiment = offer.experiments.single()
        assertEquals(listOf("button_color", "difficulty"), experiment.parameters)
        assertNull(experiment.completionDate)
        val config = repository.requestABTestConfig(url(UrlBuilder.SEGMENT_AB_TEST_CONFIG, experiment.id.toString()), message(Identifiers("d1")))
        // The expected values are read from the file the server serves, using the group name the
        // answer reports, so the test holds whichever group is chosen.
        val group = JSONObject(File(dir, "abtests.json").readText()).getJSONArray("experiments").getJSONObject(0)
            .getJSONObject("groups").getJSONObject((config as RemoteConfigSealedClass.Success).group)
        assertEquals(group.keys().asSequence().associateWith { group.get(it) }, config.config)
    }

    @Test
    fun failuresAreLoggedNotThrown() {
        // Malformed JSON must give null rather than throw.
        File(dir, "config.json").writeText("{broken")
        assertNull(repository.requestConfig(url(UrlBuilder.SEGMENT_CONFIG), message(Identifiers("d1"))))
        val unknown = repository.requestABTestConfig(url(UrlBuilder.SEGMENT_AB_TEST_CONFIG, "99"), message(Identifiers("d1")))
        assertTrue(unknown is RemoteConfigSealedClass.Failure)
        // After this, every request fails to connect.
        server.stop()
        assertNull(repository.requestBackendUserData(url(UrlBuilder.SEGMENT_USER_DATA), message(Identifiers("d1"))))
        assertFalse(repository.sendAnalytics(url(UrlBuilder.SEGMENT_ANALYTICS), message(Identifiers("d1")), "{}").delivered)
        assertEquals(DTDVerifyResponse.Failed, repository.sendVerifyReceipt(url(UrlBuilder.SEGMENT_VERIFY_RECEIPT), message(Identifiers("d1"), "{}")))
        // Five calls failed, one each for config, unknown experiment, user data, analytics and
        // receipt, and each must log one error.
        assertEquals(5, ShadowLog.getLogsForTag("EltenixAnalytics").count { it.type == Log.ERROR })
    }
}
