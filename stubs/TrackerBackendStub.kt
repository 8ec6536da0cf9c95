// Stand-in for the tracker backend that data/remote/ApiService posts to, which can't be had here.
// Written from the app's callers: it keeps the trainings it is sent in memory, per uuid, and
// recommends the rest of the newest one with the same reps. It serves on a loopback port.
package de.syrarix.kettlebelltracker.stubs

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import de.syrarix.kettlebelltracker.data.remote.ApiResponse
import de.syrarix.kettlebelltracker.data.remote.RestRecommendationData
import de.syrarix.kettlebelltracker.data.remote.RestRecommendationRequest
import de.syrarix.kettlebelltracker.data.remote.TrainingPayload
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt

class TrackerBackendStub : AutoCloseable {
    /** The trainings received, per uuid, oldest first. */
    val trainings = ConcurrentHashMap<String, MutableList<TrainingPayload>>()

    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL for the app's `tracker.api.url`. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/trainings") { exchange ->
            answer(exchange) { body ->
                val payload = gson.fromJson(body, TrainingPayload::class.java)
                if (payload?.uuid == null) return@answer 400 to null
                trainings.computeIfAbsent(payload.uuid) { CopyOnWriteArrayList() }.add(payload)
                201 to null
            }
        }
        server.createContext("/trainings/recommend-rest") { exchange ->
            answer(exchange) { body ->
                val request = gson.fromJson(body, RestRecommendationRequest::class.java)
                if (request?.uuid == null) return@answer 400 to null
                val last = trainings[request.uuid]?.lastOrNull { it.reps == request.reps_per_set }
                    ?: return@answer 200 to ApiResponse<RestRecommendationData>(
                        "no_data", "Keine Trainings mit ${request.reps_per_set} Wiederholungen", null
                    )
                val rest = last.rest.roundToInt()
                200 to ApiResponse(
                    "ok", null, RestRecommendationData(
                        rest, last.sets, rest, last.sets,
                        "Letztes Training mit ${last.reps} Wiederholungen: ${last.sets} Sätze, $rest s Pause"
                    )
                )
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange, handle: (String) -> Pair<Int, Any?>) {
        val (code, reply) = if (exchange.requestMethod != "POST") 405 to null else try {
            handle(exchange.requestBody.reader().readText())
        } catch (e: JsonParseException) {
            400 to null
        }
        if (reply == null) {
            exchange.sendResponseHeaders(code, -1)
        } else {
            val bytes = gson.toJson(reply).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
        exchange.close()
    }

    override fun close() = server.stop(0)
}
