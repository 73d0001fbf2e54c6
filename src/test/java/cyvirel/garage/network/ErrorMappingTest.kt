/*
 * Unit tests for awaitAndGet, the suspend extension that turns a Deferred Retrofit Response into a
 * Result. Each case passes in an already-finished Deferred and compares the Result it gives with
 * the expected message and code. Error bodies, a refusal inside a successful envelope and a failed
 * connection are each covered.
 */
package cyvirel.garage.network

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response
import java.net.UnknownHostException

/** How an answer of the server becomes the Result that the screens show: awaitAndGet. */
class ErrorMappingTest {
    /**
     * The Deferred is already complete, so runBlocking returns as soon as awaitAndGet has mapped
     * the response.
     */
    private fun <T> answer(response: Response<T>) = runBlocking { CompletableDeferred(response).awaitAndGet() }

    @Test
    fun errorBodiesGiveTheServersMessageInTheirOrder() {
        // The message is taken from message, or from errors with every field's texts joined by ",
        // " in the body's order, or from error. The HTTP status is kept as the code in all three
        // cases.
        assertEquals(Result.Failure("Invalid OTP", 401), answer(Response.error<Any>(401, """{"message":"Invalid OTP"}""".toResponseBody())))
        assertEquals(Result.Failure("required, invalid", 400),
            answer(Response.error<Any>(400, """{"errors":{"mobile":["required"],"otp":["invalid"]}}""".toResponseBody())))
        assertEquals(Result.Failure("Session expired", 403), answer(Response.error<Any>(403, """{"error":"Session expired"}""".toResponseBody())))
        // A body that is not JSON gives this fixed text, still with its own status.
        assertEquals(Result.Failure("Internal Server Error", 502), answer(Response.error<Any>(502, "<html>".toResponseBody())))
    }

    @Test
    fun aRefusalInsideASuccessIsAFailureAndTheEnvelopeIsKeptOtherwise() {
        // A successful HTTP answer whose envelope flag is false becomes a Failure with an empty
        // message and code 2.
        assertEquals(Result.Failure("", 2), answer(Response.success(ServerResponse(false, "x", "no"))))
        val ok = ServerResponse(true, listOf(1, 2), "ok")
        // A true envelope is passed through whole, with the HTTP status 200.
        assertEquals(Result.Success(ok, 200), answer(Response.success(ok)))
    }

    @Test
    fun anUnreachableServerIsReportedAsSuch() {
        val failed = CompletableDeferred<Response<Any>>().apply { completeExceptionally(UnknownHostException()) }
        // A failure to resolve the host becomes a Failure with code 101 and a connect message.
        assertEquals(Result.Failure("Failed to connect to server", 101), runBlocking { failed.awaitAndGet() })
    }
}
