/*
 * Awaits a Retrofit call deferred by coroutines and turns its outcome into a Result instead of
 * throwing. Success bodies pass through unless they are a ServerResponse whose status is false.
 * Error bodies are parsed against four error shapes in turn to find a message. Network and other
 * exceptions become Failure values with fixed codes.
 */
package cyvirel.garage.network

import com.squareup.moshi.Moshi

import cyvirel.garage.network.error.DefaultErrorResponse
import cyvirel.garage.network.error.DynamicErrorResponse
import cyvirel.garage.network.error.JsonApiErrorResponse
import cyvirel.garage.network.error.SingleErrorResponse

import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Deferred

import retrofit2.Response

suspend fun <T> Deferred<Response<T>>.awaitAndGet(): Result<T?> {
    try {
        val response = await()
        return if (response.isSuccessful) {
            // Bodies typed as ServerResponse carry their own status flag, so an HTTP 2xx response
            // with status false still becomes a Failure.
            if(response.body() is ServerResponse<*>){
                val res = response.body() as ServerResponse<*>
                if(res.status){
                    Result.Success(response.body(), response.code())
                }
                else{
                    // This Failure has an empty message and code 2, not the HTTP status code.
                    Result.Failure("", 2)
                }
            }
            else{
                Result.Success(response.body(), response.code())
            }

        } else {
            val errorResponse = response.errorBody()
            // The error body is read once as text so each adapter below can parse the same string;
            // it is null when there is no error body.
            val errorString = errorResponse?.source()?.readUtf8()
            val moshi = Moshi.Builder().build()
            val jsonAdapter1 = moshi.adapter(DefaultErrorResponse::class.java)

            var defaultErrorMessage: String? = null
            try {
                // Each parse that throws is swallowed and leaves its message null, so one shape
                // that does not match never stops the others from being tried.
                val resp = jsonAdapter1.fromJson(errorString ?: "{}")
                defaultErrorMessage = resp?.message
            }catch (e: Exception){}

            val jsonAdapter2 = moshi.adapter(DynamicErrorResponse::class.java)
            var dynamicErrorMessage: String? = null
            try {
                val resp = jsonAdapter2.fromJson(errorString)
                // Every list in the errors map is flattened into one message, e.g. {a:[x], b:[y,
                // z]} gives "x, y, z".
                dynamicErrorMessage = resp?.errors?.values?.flatten()?.joinToString(", ")
            }catch (e: Exception){}

            val jsonAdapter3 = moshi.adapter(SingleErrorResponse::class.java)
            var singleErrorMessage: String? = null
            try {
                val resp = jsonAdapter3.fromJson(errorString)
                singleErrorMessage = resp?.error
            }catch (e: Exception){}

            val jsonAdapter4 = moshi.adapter(JsonApiErrorResponse::class.java)
            var jsonApiErrorMessage: String? = null
            try {
                val resp = jsonAdapter4.fromJson(errorString)
                // Only the first entry's message is used.
                jsonApiErrorMessage = resp?.errorList?.get(0)?.message
            }catch (e: Exception){}

            // The first non-null message wins in this order; if all four are null, a generic text
            // is used with the HTTP status code.
            val errorMessage = defaultErrorMessage
                    ?: dynamicErrorMessage ?: singleErrorMessage ?: jsonApiErrorMessage

            Result.Failure(
                    errorMessage ?: "Internal Server Error", response.code()
            )

        }
    }catch (e: UnknownHostException) {
        // An unresolvable host maps to code 101 and a timeout to code 500.
        return Result.Failure("Failed to connect to server", 101)
    }catch (e: SocketTimeoutException){
        return Result.Failure("Timeout", 500)
    }
    catch (e: CancellationException) {
        // A cancelled await is returned as a Failure rather than rethrown, so callers handle it
        // like any other failure.
        return Result.Failure("" , 204)
    }
    catch (e: Exception) {
        // Of the remaining exceptions, ProtocolException gives code 204 and everything else gives
        // code 500, both with the same message.
        if(e is ProtocolException)
            return Result.Failure("No data found", 204)
        else
        return Result.Failure("No data found" , 500)
    }
}
