/*
 * Stand-in for the app's server (it cannot be had here): the JDK's own HTTP server on loopback,
 * answering each endpoint of data/network/service with the shapes of data/model. Its users,
 * shipments, storages, devices, app versions and APK live in stubs/server/stub-data.json; each
 * answer is computed from the request, and errors carry the body that ErrorResponse reads.
 * Received system logs are kept in [logs].
 */
package fs.stigma.driver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID

class StubServer(dataFile: File = File("stubs/server/stub-data.json")) {
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    val logs = mutableListOf<JsonObject>()
    private val tokens = mutableMapOf<String, JsonObject>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    fun start() {
        server.createContext("/") { exchange ->
            val (status, body) = try {
                answer(exchange)
            } catch (e: Exception) {
                500 to error("SERVER_ERROR", e.toString())
            }
            val bytes = when (body) {
                is ByteArray -> body.also { exchange.responseHeaders.add("Content-Type", "application/vnd.android.package-archive") }
                null -> ByteArray(0)
                else -> body.toString().toByteArray().also { exchange.responseHeaders.add("Content-Type", "application/json") }
            }
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange): Pair<Int, Any?> {
        val path = exchange.requestURI.path.replace(Regex("/+"), "/")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val request = exchange.requestBody.readBytes().decodeToString()
            .takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject }
        when (path) {
            "/driver-app/login" -> {
                val user = list("users").firstOrNull {
                    it.str("vehicleNumber") == request?.str("vehicleNumber") && it.str("pinCode") == request?.str("pinCode")
                } ?: return 401 to error("TOKEN_NOT_VALID", "Wrong vehicle number or key")
                val token = UUID.randomUUID().toString()
                tokens[token] = user
                return 200 to JsonObject().apply { addProperty("token", token); addProperty("type", "Bearer") }
            }
            "/mobile-app-versions/driver/search" -> {
                val types = request!!.getAsJsonArray("appTypes").map { it.asString }
                val found = list("versions")
                    .filter { it.str("appType") == "STIGMA_DRIVER" && (types.isEmpty() || it.str("appType") in types) }
                    .filter { it["debugVersion"].asBoolean == request["debugVersion"].asBoolean }
                    .sortedByDescending { it["id"].asInt }
                    .let { if (request["latestOnly"].asBoolean) it.take(1) else it }
                val page = request["page"].asInt
                val size = request["size"].asInt
                return 200 to JsonObject().apply {
                    add("content", JsonArray().apply { found.drop(page * size).take(size).forEach(::add) })
                    addProperty("page", page)
                }
            }
            "/mobile-app-versions/download-latest" -> {
                val debug = query["debug"].toBoolean()
                list("versions").filter { it["debugVersion"].asBoolean == debug }.maxByOrNull { it["id"].asInt }
                    ?: return 404 to error("NOT_FOUND", "No version")
                return 200 to Base64.getDecoder().decode(data.str("apk"))
            }
        }
        val user = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] }
            ?: return 401 to error("TOKEN_NOT_VALID", "Not authorized")
        return when (path) {
            "/driver-app/shipments/current" ->
                list("shipments").firstOrNull { it["id"].asInt == user["shipmentId"].asInt }?.let { 200 to it }
                    ?: (404 to error("NOT_FOUND", "No current shipment"))
            "/driver-app/devices/find-by-id" ->
                list("devices").firstOrNull { it.str("id") == query["id"] }?.let { 200 to it }
                    ?: (404 to error("NOT_FOUND", "Device not found"))
            "/driver-app/devices/find-by-mac" ->
                list("devices").firstOrNull { it.str("mac")?.filter(Char::isLetterOrDigit).equals(query["mac"]?.filter(Char::isLetterOrDigit), true) }
                    ?.let { 200 to it } ?: (404 to error("NOT_FOUND", "Device not found"))
            "/driver-app/storages/find-by-code" ->
                list("storages").firstOrNull { it.str("code") == query["code"] }?.let { 200 to it }
                    ?: (404 to error("NOT_FOUND", "Storage not found"))
            "/driver-app/system-logs/create" -> {
                synchronized(logs) { logs += request!! }
                200 to null
            }
            else -> 404 to error("NOT_FOUND", "No such endpoint")
        }
    }

    private fun list(name: String): List<JsonObject> = data.getAsJsonArray(name).map { it.asJsonObject }

    private fun JsonObject.str(name: String): String? = get(name)?.takeUnless(JsonElement::isJsonNull)?.asString

    private fun error(code: String, message: String) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
    }
}
