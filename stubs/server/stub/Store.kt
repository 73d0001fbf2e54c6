// Part of the replacement server (stubs/server): the in-memory state, seeded from seed.json.
// Every collection is a list of wire-shaped JSON objects; one lock serialises the short handlers.
package stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.time.LocalDateTime
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class Store(seedJson: String, clock: () -> LocalDateTime = { LocalDateTime.now() }) {
    /** The clock; a test may move it. Seed times given relative to it ("-3d") are resolved at load. */
    var now: () -> LocalDateTime = clock

    val data: JsonObject = resolveTimes(JsonParser.parseString(seedJson), clock()).asJsonObject
    private val lock = ReentrantLock()
    private val sequences = HashMap<String, Int>()

    init {
        Seed.check(this)
    }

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
        val next = maxOf(seen, sequences["$collection.$key"] ?: 0) + 1
        sequences["$collection.$key"] = next
        return next
    }

    /** The garage of the user a token was issued to, or null without a known token. */
    fun garageOf(token: String?): String? = tokens[token]?.let { find("users", "id", it)?.str("garage_id") }

    /** The time a row keeps under [key], or null. */
    fun time(row: JsonObject, key: String): LocalDateTime? = Dates.parse(row.str(key))

    /** A token that is sent must be a live one; a request without one is let through. */
    fun authorise(token: String?) {
        if (!token.isNullOrEmpty() && token !in tokens) throw Fail(401, "Session expired, please log in again")
    }
}

/** Every string of the seed that names a time relative to the clock becomes that local time. */
private fun resolveTimes(e: JsonElement, now: LocalDateTime): JsonElement = when {
    e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, resolveTimes(v, now)) } }
    e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(resolveTimes(it, now)) } }
    e.isJsonPrimitive && e.asJsonPrimitive.isString -> Dates.relative(e.asString, now)?.let { JsonPrimitive(Dates.iso(it)) } ?: e
    else -> e
}

fun JsonObject.int(key: String): Int? = str(key)?.toDoubleOrNull()?.toInt()
fun JsonObject.num(key: String): Double = str(key)?.toDoubleOrNull() ?: 0.0
fun JsonObject.obj(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject

/** Builds an object: obj("a" to 1, "b" to "x", "c" to otherObject); Kotlin values go through Gson. */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (k, v) -> add(k, if (v is JsonElement) v else Call.gson.toJsonTree(v)) }
}

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.let {
    if (it.isJsonPrimitive) it.asString else it.toString()
}
