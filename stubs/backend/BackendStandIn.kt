// Stand-in for the SDK's backend server, which is not to be had here: a small HTTP server on
// 127.0.0.1, written from the SDK's own requests (UrlBuilder, BackendRepository, ContentBuilder)
// and parsers (JsonParser). It serves config.json and abtests.json from its data folder, keeps the
// backend ids it gives each device and the zstd-compressed reports it receives, and answers
// receipts as not verified unless setReceiptsVerified(true) is called.
package stubs.backend

import com.eltenix.analytics.internal.backend.repository.BackendRepository
import com.eltenix.analytics.internal.backend.repository.api.API
import com.eltenix.analytics.internal.backend.repository.contentbuilder.ContentBuilder
import com.eltenix.analytics.internal.backend.repository.contentbuilder.ContentData
import com.eltenix.analytics.internal.network.request.platform.UrlBuilder
import com.github.luben.zstd.ZstdInputStream
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.io.PrintStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64

/**
 * Listens on 127.0.0.1:[port] (0 for any free port) from construction until stop().
 */
class BackendStandIn(port: Int = 0, private val dataDir: File = File("stubs/backend"), private val echo: Boolean = false) {
    /** A report as received: its identifier headers (decoded) and its JSON body. */
    class Report(val identifiers: Map<String, String>, val json: JSONObject)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val backendIds = mutableMapOf<String, JSONObject>()
    private var nextId = 1L
    private val received = mutableListOf<Report>()
    @Volatile private var receiptsVerified = false

    /** What API.TEST_CUSTOM_URL is set to for the SDK to reach this server. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"
    val reports: List<Report> get() = synchronized(received) { received.toList() }

    init {
        route(UrlBuilder.SEGMENT_CONFIG) { _, _ -> File(dataDir, "config.json").readText() }
        route(UrlBuilder.SEGMENT_USER_DATA) { _, ids ->
            synchronized(backendIds) {
                backendIds.getOrPut(ids.getValue(ContentBuilder.KEY_DEVICE_ID)) {
                    JSONObject().put("eltenixId", nextId++).put("crossPlatformEltenixId", nextId++)
                        .put("timestamp", System.currentTimeMillis())
                }.toString()
            }
        }
        route(UrlBuilder.SEGMENT_ANALYTICS) { exchange, ids ->
            require(exchange.requestHeaders.getFirst("Content-Type") == ContentData.HEADER_COMPRESSED_ZSTD) { "Not zstd" }
            val report = Report(ids, JSONObject(String(ZstdInputStream(exchange.requestBody).readBytes())))
            synchronized(received) { received.add(report) }
            if (echo) print(report, System.out)
            ""
        }
        route(UrlBuilder.SEGMENT_VERIFY_RECEIPT) { exchange, _ ->
            JSONObject(String(exchange.requestBody.readBytes()))
            JSONObject().put(BackendRepository.KEY_VERIFIED, receiptsVerified).toString()
        }
        route(UrlBuilder.SEGMENT_AB_TEST_OFFER) { _, _ ->
            abTests().apply { experiments(this).forEach { it.remove("groups") } }.toString()
        }
        route(UrlBuilder.SEGMENT_AB_TEST_CONFIG) { exchange, ids ->
            val id = query(exchange)[UrlBuilder.PARAM_EXPERIMENT_ID]?.toLongOrNull()
            experiments(abTests()).find { it.getLong("id") == id }?.let { experiment ->
                // Each device always lands in the same group.
                val groups = experiment.getJSONObject("groups")
                val names = groups.keys().asSequence().sorted().toList()
                val group = names[Math.floorMod(ids.getValue(ContentBuilder.KEY_DEVICE_ID).hashCode(), names.size)]
                JSONObject().put("experimentId", id).put("group", group).put("config", groups.getJSONObject(group)).toString()
            }
        }
        server.start()
    }

    /** Receipts are answered verified from now on (true) or not verified (false, the default). */
    fun setReceiptsVerified(verified: Boolean) {
        receiptsVerified = verified
    }

    fun printReceived(out: PrintStream = System.out) = reports.forEach { print(it, out) }

    fun stop() = server.stop(0)

    private fun print(report: Report, out: PrintStream) =
        out.println("Report from ${report.identifiers}:\n${report.json.toString(2)}")

    private fun abTests() = JSONObject(File(dataDir, "abtests.json").readText())

    private fun experiments(abTests: JSONObject) = abTests.getJSONArray("experiments").let { a -> List(a.length()) { a.getJSONObject(it) } }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery?.split("&")?.associate {
            val (name, value) = (it.split("=", limit = 2) + "")
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        } ?: emptyMap()

    /**
     * Every request needs the application key and a device id. [answer] gives the answer's text,
     * or null for 404; a request it cannot read gets 400.
     */
    private fun route(segment: String, answer: (HttpExchange, Map<String, String>) -> String?) {
        server.createContext("${API.API_VERSION}/$segment") { exchange ->
            val (code, text) = try {
                val ids = identifiers(exchange)
                when {
                    exchange.requestHeaders.getFirst(BackendRepository.KEY_APPLICATION_KEY).isNullOrEmpty() -> 401 to "No application key"
                    ContentBuilder.KEY_DEVICE_ID !in ids -> 400 to "No device id"
                    else -> answer(exchange, ids)?.let { 200 to it } ?: (404 to "Not found")
                }
            } catch (e: Exception) {
                400 to "Bad request: $e"
            }
            val bytes = text.toByteArray()
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
    }

    /** The identifier headers, the device and user ids decoded when they come in base64. */
    private fun identifiers(exchange: HttpExchange): Map<String, String> {
        val headers = exchange.requestHeaders
        val base64 = headers.getFirst("X-Id-Encoding") == "base64"
        return (ENCODED_KEYS + PLAIN_KEYS).mapNotNull { key ->
            headers.getFirst(key)?.let { key to if (base64 && key in ENCODED_KEYS) String(Base64.getDecoder().decode(it)) else it }
        }.toMap()
    }

    private companion object {
        val ENCODED_KEYS = listOf(
            ContentBuilder.KEY_DEVICE_ID, ContentBuilder.KEY_PREVIOUS_DEVICE_ID,
            ContentBuilder.KEY_USER_ID, ContentBuilder.KEY_PREVIOUS_USER_ID,
        )
        val PLAIN_KEYS = listOf("EltenixId", "CrossPlatformEltenixId", "EltenixIdTimestamp")
    }
}

/**
 * Runs the stand-in until it is killed: args are the port (8080 if none) and the data folder
 * (stubs/backend if none). Each report received is printed.
 */
fun main(args: Array<String>) {
    val server = BackendStandIn(args.getOrNull(0)?.toInt() ?: 8080, File(args.getOrNull(1) ?: "stubs/backend"), echo = true)
    println("Backend stand-in listening on ${server.url}: point API.TEST_CUSTOM_URL (setCustomUrl) at it")
}
