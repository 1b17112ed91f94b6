// Stand-in for the app's backend server (not rebuilt here): a small HTTP server on 127.0.0.1 that
// answers the endpoints the app calls from a small in-memory state and the request, in the
// envelope {status, msg, data} (or the bytes of an image). It performs no recognition and no payment. Each area installs its
// endpoints from its own *Routes object; tests and the README's start run it.
package com.garrilix.backend

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

object BackendServer {
    /** One request as the server saw it: path without the leading slash, query and form fields. */
    class Request(val path: String, val params: Map<String, String>) {
        fun param(name: String, default: String = ""): String = params[name] ?: default
        fun int(name: String, default: Int = 0): Int = params[name]?.toIntOrNull() ?: default
    }

    /** Thrown by a handler for a server-side failure: answered as {status, msg} with HTTP 200. */
    class Failure(val status: Int, message: String) : RuntimeException(message)

    private val gson = Gson()
    private val routes = ConcurrentHashMap<String, (Request) -> Any?>()
    private val resets = CopyOnWriteArrayList<() -> Unit>()
    private var server: HttpServer? = null

    /** The server's own address once started: pages it names (rules, help) are under it. */
    var baseUrl = ""
        private set

    /** Requests being answered right now. */
    val inFlight = java.util.concurrent.atomic.AtomicInteger()

    /** Every request received since the last reset, oldest first. */
    val requests: MutableList<Request> = CopyOnWriteArrayList()

    /** Paths answered with this HTTP status instead of their handler (a test's own setting). */
    val httpErrors: MutableMap<String, Int> = ConcurrentHashMap()

    fun route(path: String, handler: (Request) -> Any?) {
        routes[path.trimStart('/')] = handler
    }

    fun onReset(block: () -> Unit) {
        resets += block
    }

    /** Starts the server once, on [port] (0 picks a free one), and returns its base URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        server?.let { return baseUrl(it) }
        listOf(CommonRoutes::install, RequestRoutes::install, ScanRoutes::install, SignRoutes::install, RedRainRoutes::install, WithdrawRoutes::install, AnswerRoutes::install, HomeRoutes::install, WelfareRoutes::install).forEach { it(this) }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange ->
            inFlight.incrementAndGet()
            try {
                exchange.use { handle(it) }
            } finally {
                inFlight.decrementAndGet()
            }
        }
        http.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        http.start()
        server = http
        baseUrl = baseUrl(http)
        reset()
        return baseUrl
    }

    /** Puts every area's state back to its start and forgets the logged requests. */
    fun reset() {
        requests.clear()
        httpErrors.clear()
        resets.forEach { it() }
    }

    private fun baseUrl(http: HttpServer) = "http://127.0.0.1:${http.address.port}/"

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val params = LinkedHashMap<String, String>()
        parseForm(exchange.requestURI.rawQuery, params)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (body.isNotBlank()) {
            if (body.trimStart().startsWith("{")) {
                JsonParser.parseString(body).asJsonObject.entrySet().forEach { (k, v) ->
                    params[k] = if (v.isJsonPrimitive) v.asString else v.toString()
                }
            } else {
                parseForm(body, params)
            }
        }
        val request = Request(path, params)
        requests += request
        val handler = routes[path]
        val forced = httpErrors[path]
        val (code, answer) = when {
            forced != null -> forced to null
            handler == null -> 404 to null
            else -> 200 to try {
                mapOf("status" to 200, "msg" to "success", "data" to handler(request))
            } catch (f: Failure) {
                mapOf("status" to f.status, "msg" to f.message)
            }
        }
        // A handler that answers bytes (an image) is answered with them as they are.
        val raw = answer?.get("data") as? ByteArray
        val bytes = raw ?: (answer?.let { gson.toJson(it) } ?: "").toByteArray()
        exchange.responseHeaders.add("Content-Type", if (raw != null) "image/jpeg" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split('&')?.filter { it.isNotEmpty() }?.forEach { pair ->
            val i = pair.indexOf('=')
            val key = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
            into[key] = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
        }
    }
}
