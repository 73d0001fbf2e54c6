// The replacement server for the app's backend, which can't be had here: the JDK's HttpServer and
// Gson, state in memory seeded from stubs/server/seed.json, every answer computed from that state.
// Both of the app's base URLs point at it (the "server_url" setting); bike paths start with bikes/.
// Standalone: see the README; tests start it in-process on a free port with StubServer.start().
package stub

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.Executors

typealias Handler = (Call) -> Unit

class StubServer(val store: Store) {
    private class Route(val method: String, val pattern: Regex, val names: List<String>, val handler: Handler)

    private val routes = ArrayList<Route>()
    private var http: HttpServer? = null

    init {
        AuthHandlers(store).register(this)
        StorageHandlers(store).register(this)
        RemoteConfigHandlers(store).register(this)
        LeadHandlers(store).register(this)
        OrderHandlers(store).register(this)
        DashboardHandlers(store).register(this)
        DownloadHandlers(store).register(this)
        InventoryHandlers(store).register(this)
        CatalogHandlers(store).register(this)
        EstimateHandlers(store).register(this)
        PaymentHandlers(store).register(this)
        SettlementHandlers(store).register(this)
        BikeHandlers(store).register(this)
        CarHandlers(store).register(this)
        InsuranceHandlers(store).register(this)
        SparesHandlers(store).register(this)
    }

    /** [template] is a path without the leading slash; {name} captures one segment, {name+} the rest. */
    fun route(method: String, template: String, handler: Handler) {
        val names = Regex("\\{(\\w+)\\+?}").findAll(template).map { it.groupValues[1] }.toList()
        val pattern = Regex("/" + template.replace(Regex("\\{\\w+\\+}"), "(.+)")
            .replace(Regex("\\{\\w+}"), "([^/]+)").trimEnd('/') + "/?")
        routes.add(Route(method, pattern, names, handler))
    }

    /** Binds 127.0.0.1 on [port] (0: a free one) and gives back the port. */
    fun start(port: Int = 0): Int {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.executor = Executors.newFixedThreadPool(4)
        server.createContext("/") { ex ->
            val path = ex.requestURI.rawPath
            try {
                val matching = routes.filter { it.pattern.matches(path) }
                val route = matching.firstOrNull { it.method == ex.requestMethod }
                val call = Call(ex, route?.let { r ->
                    r.names.zip(r.pattern.matchEntire(path)!!.groupValues.drop(1).map { java.net.URLDecoder.decode(it, "UTF-8") }).toMap()
                } ?: emptyMap())
                when {
                    route != null -> store.locked { store.authorise(call.token); route.handler(call) }
                    matching.isNotEmpty() -> throw Fail(405, "Method not allowed")
                    else -> throw Fail(404, "Not found: $path")
                }
            } catch (e: Fail) {
                Call(ex, emptyMap()).send(e.code, Call.envelope(false, e.message ?: "", null))
            } catch (e: Exception) {
                e.printStackTrace()
                Call(ex, emptyMap()).send(500, Call.envelope(false, e.toString(), null))
            } finally {
                println("${ex.requestMethod} ${ex.requestURI} -> ${ex.responseCode}")
                ex.close()
            }
        }
        server.start()
        http = server
        return server.address.port
    }

    fun stop() {
        http?.stop(0)
        (http?.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
        http = null
    }

    companion object {
        const val SEED = "stubs/server/seed.json"

        /** The seed: seed.json, with the collections of each seed-*.json beside it added (one file an area). */
        fun seed(path: String = SEED): String {
            val main = com.google.gson.JsonParser.parseString(File(path).readText()).asJsonObject
            File(path).absoluteFile.parentFile.listFiles { f -> f.name.startsWith("seed-") && f.name.endsWith(".json") }
                ?.sorted()?.forEach { f ->
                    com.google.gson.JsonParser.parseString(f.readText()).asJsonObject.entrySet().forEach { (key, value) ->
                        val mine = main.get(key)
                        if (mine is com.google.gson.JsonArray && value is com.google.gson.JsonArray) mine.addAll(value) else main.add(key, value)
                    }
                }
            return main.toString()
        }

        @JvmStatic
        fun main(args: Array<String>) {
            var port = 8089
            var seedPath = SEED
            args.toList().windowed(2, 2).forEach { (k, v) ->
                when (k) { "--port" -> port = v.toInt(); "--seed" -> seedPath = v }
            }
            val actual = StubServer(Store(seed(seedPath))).start(port)
            println("LISTENING $actual")
        }
    }
}
