package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.bikes.BikeSaveJobCardEstimateRequest
import cyvirel.garage.network.BaseViewModelBike
import cyvirel.garage.network.Result
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.network.error.DefaultErrorResponse
import cyvirel.garage.network.error.DynamicErrorResponse
import cyvirel.garage.network.error.JsonApiErrorResponse
import cyvirel.garage.network.error.SingleErrorResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event

import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

/**
 * Each fetch posts its outcome to its own LiveData, wrapped in an Event, so a result is handled
 * once by an observer.
 */
class OrderBikeViewModel : BaseViewModelBike() {

    /**
     * Created only by getOrderEstimateStatus(). getOrderEstimate posts here, so that getter must
     * run first or the post throws UninitializedPropertyAccessException.
     */
    private lateinit var orderEstimateLiveData : MutableLiveData<Event<ResultState>>
    /**
     * Created only by orderEstimateUpdateStatus(), which must run before updateOrderEstimate
     * posts.
     */
    private lateinit var orderEstimateUpdateLiveData : MutableLiveData<Event<ResultState>>


    /**
     * Suspends in the caller's coroutine, unlike updateOrderEstimate, which launches its own.
     * postValue lets the result arrive from any thread.
     */
    suspend fun getOrderEstimate(orderId: String) {
        var result: Result<*>

        // Created outside the try, so only failures from await() and the parsing below become
        // Failure results.
        val deferred = getApiRepo().getOrderEstimate(orderId)
        try {
            val apiResponse =
                deferred.await()

            if (apiResponse.isSuccessful) {
                val serverResponse = apiResponse.body()

                if (serverResponse is ServerResponse<*>) {
                    if (serverResponse.status) {
                        result = Result.Success(apiResponse.body(), apiResponse.code())
                    } else {
                        // HTTP succeeded but the body's status flag is false. Code 2 and the codes
                        // in the catches below are set here, not read from the response.
                        result = Result.Failure("", 2)
                    }
                } else {
                    result = Result.Success(apiResponse.body(), apiResponse.code())
                }
            } else {
                // Null when there is no error body. The default parser then reads "{}", and the
                // later parsers throw on !!, are caught, and fall through.
                val responseBody = apiResponse.errorBody()?.source()?.readUtf8()
                val moshi = Moshi.Builder().build()
                // Try each known error body format in turn
                var errorResponse: String? = null
                // A format counts as matched only when it yields a non-null message. Each later
                // format is tried only while errorResponse is still null.
                val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                errorResponse = try {
                    val defaultErrorResponse = defaultAdapter.fromJson(responseBody ?: "{}")
                    defaultErrorResponse?.message
                } catch (ignored: Exception) {
                    null
                }
                val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                if (errorResponse == null) {
                    errorResponse = try {
                        val dynamicErrorResponse = dynamicAdapter.fromJson(responseBody!!)
                        // Every message in every entry of the map is merged. For example, entries
                        // ["a", "b"] and ["c"] give "a, b, c".
                        dynamicErrorResponse!!.errors.values.flatten()
                            .joinToString(", ")
                    } catch (ignored: Exception) {
                        null
                    }
                }
                val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                if (errorResponse == null) {
                    errorResponse = try {
                        val singleErrorResponse = singleAdapter.fromJson(responseBody!!)
                        singleErrorResponse!!.error
                    } catch (ignored: Exception) {
                        null
                    }
                }
                val jsonApiAdapter = moshi.adapter(
                    JsonApiErrorResponse::class.java
                )
                if (errorResponse == null) {
                    errorResponse =
                        try {
                            // Only the first error is used. An empty list throws in get(0), which
                            // is caught and treated as no match.
                            jsonApiAdapter.fromJson(responseBody!!)?.errorList?.get(0)?.message
                        } catch (ignored: Exception) {
                            null
                        }
                }
                // Fallback text when no format matched the body.
                if(errorResponse == null){
                    errorResponse = try {
                        "Internal Server Error"
                    }catch (timeoutException: java.net.SocketTimeoutException){
                        null
                    }
                }
                // Keeps the real HTTP status code alongside the parsed message.
                result = Result.Failure(errorResponse, apiResponse.code())
            }
        } catch (e: UnknownHostException) {
            result = Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            result = Result.Failure("Timeout", 500)
        } catch (e:CancellationException) {
            result = Result.Failure("", 204)
        }catch (e: Exception) {
            // ProtocolException is picked out here because the generic catch would otherwise
            // swallow it under code 500.
            if (e is ProtocolException) {
                result = Result.Failure("No data found", 204)
            } else {
                result = Result.Failure("No data found", 500)
            }
        }
        orderEstimateLiveData.postValue(
            Event(when (result) {
                is Result.Success -> {
                    // Only the data field of the ServerResponse is posted. updateOrderEstimate
                    // posts the whole body.
                    ResultState.Success((result.body as ServerResponse<*>).data)
                }
                is Result.Failure -> {
                    ResultState.Failure(result.errorMessage, result.code) }
            })
        )
    }

    fun getOrderEstimateStatus(): LiveData<Event<ResultState>> {
        // Lazily created on first request and reused afterwards, so every observer shares one
        // instance.
        if (!::orderEstimateLiveData.isInitialized) {
            orderEstimateLiveData = MutableLiveData<Event<ResultState>>()
        }
        return orderEstimateLiveData
    }


    fun updateOrderEstimate(params: BikeSaveJobCardEstimateRequest) {
        // Runs in the scope supplied by BaseViewModelBike. The error handling below matches
        // getOrderEstimate step for step.
        launch {
            var result: Result<*>

            val deferred = getApiRepo().updateOrderEstimate(params)
            try {
                val apiResponse =
                    deferred.await()

                if (apiResponse.isSuccessful) {
                    val serverResponse = apiResponse.body()

                    if (serverResponse is ServerResponse<*>) {
                        if (serverResponse.status) {
                            result = Result.Success(apiResponse.body(), apiResponse.code())
                        } else {
                            result = Result.Failure("", 2)
                        }
                    } else {
                        result = Result.Success(apiResponse.body(), apiResponse.code())
                    }
                } else {
                    val responseBody = apiResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Try each known error body format in turn
                    var errorResponse: String? = null
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    errorResponse = try {
                        val defaultErrorResponse = defaultAdapter.fromJson(responseBody ?: "{}")
                        defaultErrorResponse?.message
                    } catch (ignored: Exception) {
                        null
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    if (errorResponse == null) {
                        errorResponse = try {
                            val dynamicErrorResponse = dynamicAdapter.fromJson(responseBody!!)
                            dynamicErrorResponse!!.errors.values.flatten()
                                .joinToString(", ")
                        } catch (ignored: Exception) {
                            null
                        }
                    }
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    if (errorResponse == null) {
                        errorResponse = try {
                            val singleErrorResponse = singleAdapter.fromJson(responseBody!!)
                            singleErrorResponse!!.error
                        } catch (ignored: Exception) {
                            null
                        }
                    }
                    val jsonApiAdapter = moshi.adapter(
                        JsonApiErrorResponse::class.java
                    )
                    if (errorResponse == null) {
                        errorResponse =
                            try {
                                jsonApiAdapter.fromJson(responseBody!!)?.errorList?.get(0)?.message
                            } catch (ignored: Exception) {
                                null
                            }
                    }
                    if(errorResponse == null){
                        errorResponse = try {
                            "Internal Server Error"
                        }catch (timeoutException: java.net.SocketTimeoutException){
                            null
                        }
                    }
                    result = Result.Failure(errorResponse, apiResponse.code())
                }
            } catch (e: UnknownHostException) {
                result = Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                result = Result.Failure("Timeout", 500)
            } catch (e:CancellationException) {
                result = Result.Failure("", 204)
            }catch (e: Exception) {
                if (e is ProtocolException) {
                    result = Result.Failure("No data found", 204)
                } else {
                    result = Result.Failure("No data found", 500)
                }
            }
            orderEstimateUpdateLiveData.postValue(
                Event(when (result) {
                    is Result.Success -> {
                        // The full response body is posted, not unwrapped to its data.
                        ResultState.Success(result.body)
                    }
                    is Result.Failure -> {
                        ResultState.Failure(result.errorMessage, result.code) }
                })
            )
        }

    }

    fun orderEstimateUpdateStatus(): LiveData<Event<ResultState>> {
        if (!::orderEstimateUpdateLiveData.isInitialized) {
            orderEstimateUpdateLiveData = MutableLiveData<Event<ResultState>>()
        }
        return orderEstimateUpdateLiveData
    }
    

}
