// Part of the replacement server (stubs/server): the values that the app's Remote Config replacement
// (stubs/android) fetches, kept in the store's "remote_config" rows (key, value).
package stub

import com.google.gson.JsonObject

class RemoteConfigHandlers(private val store: Store) {
    fun register(server: StubServer) {
        server.route("GET", "remote-config/") { call ->
            call.ok(JsonObject().apply { store.rows("remote_config").forEach { addProperty(it.str("key"), it.str("value")) } })
        }
    }
}
