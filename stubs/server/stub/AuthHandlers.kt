// Part of the replacement server (stubs/server): login with a mobile number and OTP verification.
package stub

import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.util.UUID
import kotlin.random.Random

class AuthHandlers(private val store: Store) {
    class Otp(val otp: String, val sessionKey: String, val expiresAt: LocalDateTime, var attempts: Int = 0)

    /** The OTPs issued, by mobile; the server prints each one, as the SMS would carry it. */
    val issued = HashMap<String, Otp>()

    fun register(server: StubServer) {
        server.route("POST", "auth/login/") { login(it) }
        server.route("POST", "auth/otp-verify/") { verify(it) }
        otps = issued
    }

    private fun user(mobile: String): JsonObject =
        store.find("users", "mobile", mobile) ?: throw Fail(404, "User not registered")

    private fun login(call: Call) {
        val mobile = call.need("mobile")
        val user = user(mobile)
        val otp = Otp(String.format("%04d", Random.nextInt(10000)), UUID.randomUUID().toString(), store.now().plusMinutes(5))
        issued[mobile] = otp
        println("OTP for $mobile: ${otp.otp}")
        call.ok(JsonObject().apply {
            addProperty("otp", "")
            addProperty("session_key", otp.sessionKey)
            addProperty("status_code", 200)
            add("user_roles", Call.gson.toJsonTree(user.str("user_roles")!!.split(",")))
        })
    }

    private fun verify(call: Call) {
        val mobile = call.need("mobile")
        val user = user(mobile)
        val otp = issued[mobile] ?: throw Fail(400, "Please request an OTP first")
        if (otp.expiresAt.isBefore(store.now())) throw Fail(401, "OTP expired, please request a new one")
        if (++otp.attempts > 3) throw Fail(429, "Too many attempts, please request a new OTP")
        if (call.need("otp") != otp.otp) throw Fail(401, "Invalid OTP")
        issued.remove(mobile)
        val token = UUID.randomUUID().toString()
        store.tokens[token] = user.str("id")!!
        val garage = store.find("garages", "id", user.str("garage_id")) ?: throw Fail(404, "No garage for this user")
        call.ok(JsonObject().apply {
            add("access_token", JsonObject().apply {
                addProperty("token", token)
                addProperty("expiration_date", store.now().plusDays(30).toString())
            })
            addProperty("app_login", user.get("app_login").asInt)
            addProperty("email", user.str("email"))
            add("garage_data", garage)
            addProperty("id", user.str("id"))
            addProperty("mobile", mobile)
            addProperty("name", user.str("name"))
            addProperty("phone_verified", 1)
            addProperty("user_roles", user.str("user_roles"))
            addProperty("is_bikes_visible", garage.get("is_bikes_visible")?.asBoolean ?: false)
        })
    }

    companion object {
        /** The OTPs of the running server, for a test that plays the user reading the SMS. */
        var otps: Map<String, Otp> = emptyMap()
    }
}
