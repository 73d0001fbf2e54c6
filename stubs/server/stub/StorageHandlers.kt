// Part of the replacement server (stubs/server): the objects that the app's Firebase Storage
// replacement (stubs/android) uploads, lists, downloads and deletes.
package stub

import com.google.gson.JsonObject

/**
 * Keeps uploaded bytes and content type by path in the store's in-memory map, so every object is
 * lost when the server stops, unlike Firebase Storage, which keeps it.
 */
class StorageHandlers(private val store: Store) {
    fun register(server: StubServer) {
        server.route("GET", "storage/list/") { list(it) }
        server.route("PUT", "storage/o/{path+}") { put(it) }
        server.route("GET", "storage/o/{path+}") { get(it) }
        server.route("DELETE", "storage/o/{path+}") { delete(it) }
    }

    private fun path(call: Call) = call.vars.getValue("path")

    private fun put(call: Call) {
        val path = path(call)
        val type = call.ex.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
        store.objects[path] = type to call.bodyBytes
        call.ok(JsonObject().apply {
            addProperty("path", path)
            addProperty("name", path.substringAfterLast('/'))
            addProperty("size", call.bodyBytes.size)
            addProperty("content_type", type)
        })
    }

    private fun get(call: Call) {
        val (type, bytes) = store.objects[path(call)] ?: throw Fail(404, "Object not found")
        call.bytes(type, null, bytes)
    }

    private fun delete(call: Call) {
        store.objects.remove(path(call)) ?: throw Fail(404, "Object not found")
        call.ok(null)
    }

    private fun list(call: Call) {
        val prefix = call.params["prefix"].orEmpty()
        val below = store.objects.keys.filter { it.startsWith(prefix) }.map { it.removePrefix(prefix) }
        call.ok(JsonObject().apply {
            add("items", Call.gson.toJsonTree(below.filter { '/' !in it }.map { prefix + it }))
            add("prefixes", Call.gson.toJsonTree(below.filter { '/' in it }.map { prefix + it.substringBefore('/') }.distinct()))
        })
    }
}
