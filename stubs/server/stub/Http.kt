// Part of the replacement server for the app's backend (stubs/server), which can't be had here.
// One request: its path variables, query, form, JSON or multipart body, and the envelope answers.
package stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

/**
 * Wraps one HTTP exchange as a call: lazily read the body once, then give it back as merged query,
 * form and non-file multipart values (later sources overwrite earlier ones), as JSON (an empty
 * body gives an empty object) or as multipart parts. It answers either raw bytes or JSON in a
 * status, message and data envelope.
 */
class Fail(val code: Int, message: String) : RuntimeException(message)

class Part(val name: String, val filename: String?, val contentType: String?, val bytes: ByteArray)

class Call(val ex: HttpExchange, val vars: Map<String, String>) {
    val method: String = ex.requestMethod
    val bodyBytes: ByteArray by lazy { ex.requestBody.readBytes() }
    private val contentType = ex.requestHeaders.getFirst("Content-Type") ?: ""

    /** Query and form values together; app_version, which every request carries, and empty values are dropped. */
    val params: Map<String, String> by lazy {
        val all = LinkedHashMap<String, String>()
        all.putAll(decodeForm(ex.requestURI.rawQuery))
        if (contentType.startsWith("application/x-www-form-urlencoded")) all.putAll(decodeForm(String(bodyBytes)))
        parts.filter { it.filename == null }.forEach { all[it.name] = String(it.bytes) }
        all.remove("app_version")
        all.filterValues { it.isNotEmpty() }
    }

    val json: JsonElement by lazy {
        if (bodyBytes.isEmpty()) JsonObject() else JsonParser.parseString(String(bodyBytes))
    }

    val parts: List<Part> by lazy {
        if (!contentType.startsWith("multipart/")) emptyList() else parseMultipart(contentType.substringAfter("boundary=").trim('"'))
    }

    val token: String? get() = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()

    fun param(name: String): String? = vars[name] ?: params[name]
    fun need(name: String): String = param(name) ?: throw Fail(400, "$name is required")

    fun ok(data: Any?) = send(200, envelope(true, "ok", data))
    fun bytes(type: String, filename: String?, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        if (filename != null) ex.responseHeaders.add("Content-Disposition", "attachment; filename=\"$filename\"")
        ex.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    fun send(code: Int, body: JsonElement) {
        val out = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    private fun parseMultipart(boundary: String): List<Part> {
        val data = bodyBytes
        val delimiter = "--$boundary".toByteArray()
        val result = ArrayList<Part>()
        var start = indexOf(data, delimiter, 0)
        while (start >= 0) {
            val headerStart = start + delimiter.size + 2
            if (headerStart > data.size || String(data, start + delimiter.size, 2) == "--") break
            val headerEnd = indexOf(data, "\r\n\r\n".toByteArray(), headerStart)
            val next = indexOf(data, delimiter, headerEnd)
            if (headerEnd < 0 || next < 0) break
            val headers = String(data, headerStart, headerEnd - headerStart).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
            val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            val type = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
            result.add(Part(name, filename, type, data.copyOfRange(headerEnd + 4, next - 2)))
            start = next
        }
        return result
    }

    companion object {
        val gson: Gson = GsonBuilder().serializeNulls().create()

        fun envelope(status: Boolean, message: String, data: Any?): JsonObject = JsonObject().apply {
            addProperty("status", status)
            addProperty("message", message)
            add("data", if (data is JsonElement) data else gson.toJsonTree(data))
        }

        fun decodeForm(raw: String?): Map<String, String> {
            if (raw.isNullOrEmpty()) return emptyMap()
            return raw.split("&").filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore("=")
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
        }

        private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
            if (from < 0) return -1
            outer@ for (i in from..data.size - pattern.size) {
                for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
                return i
            }
            return -1
        }
    }
}
