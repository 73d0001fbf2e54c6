// Part of the replacement server (stubs/server): the in-memory state, seeded from seed.json.
// Every collection is a list of wire-shaped JSON objects; one lock serialises the short handlers.
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.LocalDateTime
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class Store(seedJson: String) {
    val data: JsonObject = JsonParser.parseString(seedJson).asJsonObject
    private val lock = ReentrantLock()
    private val sequences = HashMap<String, Int>()

    /** The clock; a test may move it. */
    var now: () -> LocalDateTime = { LocalDateTime.now() }

    /** Issued bearer tokens → user id. */
    val tokens = HashMap<String, String>()

    /** Objects kept for the Storage replacement, by path. */
    val objects = java.util.TreeMap<String, Pair<String, ByteArray>>()

    fun <T> locked(block: () -> T): T = lock.withLock(block)

    fun list(name: String): JsonArray = data.getAsJsonArray(name) ?: JsonArray().also { data.add(name, it) }

    fun rows(name: String): List<JsonObject> = list(name).map { it.asJsonObject }

    fun find(name: String, key: String, value: String?): JsonObject? =
        rows(name).firstOrNull { it.str(key) == value }

    /** The next number of a sequence, above every id already in [collection]. */
    fun nextId(collection: String, key: String = "id"): Int {
        val seen = rows(collection).mapNotNull { it.str(key)?.filter(Char::isDigit)?.toIntOrNull() }.maxOrNull() ?: 0
        val next = maxOf(seen, sequences[collection] ?: 0) + 1
        sequences[collection] = next
        return next
    }

    /** A token that is sent must be a live one; a request without one is let through. */
    fun authorise(token: String?) {
        if (!token.isNullOrEmpty() && token !in tokens) throw Fail(401, "Session expired, please log in again")
    }
}

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.let {
    if (it.isJsonPrimitive) it.asString else it.toString()
}
