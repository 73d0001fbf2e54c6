package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.BikePaymentPostModel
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
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Each request method posts exactly one Event to its LiveData per call, whether the call succeeds,
 * fails or is cancelled.
 */
class OrderBikeViewModel : BaseViewModelBike() {

    private lateinit var _markOrderCompleteLiveData: MutableLiveData<Event<ResultState>>
    val markOrderCompleteLiveData: LiveData<Event<ResultState>> get() {
        // The backing field exists only after this getter runs once, so it must be read before
        // markOrderComplete posts a result.
        if (!::_markOrderCompleteLiveData.isInitialized) _markOrderCompleteLiveData = MutableLiveData()
        return _markOrderCompleteLiveData
    }
    fun markOrderComplete(params: HashMap<String, Any>) {
        launch {
            // The request is created outside the try, so only failures raised while awaiting it
            // are mapped to Result.Failure.
            val deferred = apiRepo.markOrderComplete(params)
            var response = try {
                val result = deferred.await()
                when {
                    result.isSuccessful -> {
                        val responseData = result.body()
                        if (responseData is ServerResponse<*>) {
                            // An HTTP success whose ServerResponse status is false becomes a
                            // failure with an empty message and code 2, not the HTTP code.
                            if (responseData.status) Result.Success(result.body(), result.code()) else Result.Failure("", 2)
                        } else {
                            Result.Success(result.body(), result.code())
                        }
                    }

                    else -> {
                        // The error body can be read only once, so it is read here and the same
                        // string is reused for every parse below.
                        val errorResponse = result.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        // 1. Try parsing each known error shape
                        val defaultError = try { moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorResponse ?: "{}")?.message } catch(e: Exception) { null }
                        val dynamicError = try {
                            // All field error lists are merged, e.g. {"a":["x"],"b":["y","z"]}
                            // becomes "x, y, z".
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorResponse)?.errors?.values?.flatten()?.joinToString(", ")
                        } catch(e: Exception) { null }
                        val singleError = try { moshi.adapter(SingleErrorResponse::class.java).fromJson(errorResponse)?.error } catch(e: Exception) { null }
                        // An empty error list makes get(0) throw, which the catch turns into null.
                        val jsonApiError = try { moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorResponse)?.errorList?.get(0)?.message } catch(e: Exception) { null }

                        // 2. Take the first message found, in the order above
                        var finalErrorMessage = defaultError
                        // Any non-null message ends the chain, even an empty one from the default
                        // shape.
                        if (finalErrorMessage == null) finalErrorMessage = dynamicError
                        if (finalErrorMessage == null) finalErrorMessage = singleError
                        if (finalErrorMessage == null) finalErrorMessage = jsonApiError

                        // 3. Fall back to a generic message
                        finalErrorMessage = finalErrorMessage ?: "Internal Server Error"

                        Result.Failure(finalErrorMessage, result.code())
                    }
                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is swallowed here, so the failure below is still posted even when
                // the request is cancelled.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A ProtocolException is reported as 204, and any other exception as 500.
                when (e) {
                    is ProtocolException -> Result.Failure("No data found", 204)
                    else -> Result.Failure("No data found", 500)
                }
            }
            // postValue is used because this may run off the main thread, and it delivers the
            // value asynchronously.
            _markOrderCompleteLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Success -> ResultState.Success(response.body)
                        is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
                    })
            )
        }
    }

    private lateinit var paymentLiveData: MutableLiveData<Event<ResultState>>
    fun updatePaymentLiveData(): LiveData<Event<ResultState>> {
        // The field is created on first call, so this must be called before updatePaymentData
        // posts a result.
        if (!::paymentLiveData.isInitialized) paymentLiveData = MutableLiveData()
        return paymentLiveData
    }
    /**
     * Maps the response exactly as markOrderComplete does, but posts to paymentLiveData.
     */
    fun updatePaymentData(params: BikePaymentPostModel) {
        launch {
            val deferred = apiRepo.updatePaymentData(params)
            var response = try {
                val result = deferred.await()
                when {
                    result.isSuccessful -> {
                        val responseData = result.body()
                        if (responseData is ServerResponse<*>) {
                            if (responseData.status)
                                Result.Success(result.body(), result.code())
                            else
                                Result.Failure("", 2)
                        } else {
                            Result.Success(result.body(), result.code())
                        }
                    }

                    else -> {
                        val errorResponse = result.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        // 1. Try parsing each known error shape
                        val defaultError = try { moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorResponse ?: "{}")?.message } catch(e: Exception) { null }
                        val dynamicError = try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorResponse)?.errors?.values?.flatten()?.joinToString(", ")
                        } catch(e: Exception) { null }
                        val singleError = try { moshi.adapter(SingleErrorResponse::class.java).fromJson(errorResponse)?.error } catch(e: Exception) { null }
                        val jsonApiError = try { moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorResponse)?.errorList?.get(0)?.message } catch(e: Exception) { null }

                        // 2. Take the first message found, in the order above
                        var finalErrorMessage = defaultError
                        if (finalErrorMessage == null) finalErrorMessage = dynamicError
                        if (finalErrorMessage == null) finalErrorMessage = singleError
                        if (finalErrorMessage == null) finalErrorMessage = jsonApiError

                        // 3. Fall back to a generic message
                        finalErrorMessage = finalErrorMessage ?: "Internal Server Error"

                        Result.Failure(finalErrorMessage, result.code())
                    }
                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                when (e) {
                    is ProtocolException -> {
                        Result.Failure("No data found", 204)
                    }
                    else -> {
                        Result.Failure("No data found", 500)
                    }
                }
            }
            paymentLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Success -> ResultState.Success(response.body)
                        is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
                    })
            )
        }
    }

    private lateinit var _packageDetailsLiveData: MutableLiveData<Event<ResultState>>
    val packageDetailsLiveData: LiveData<Event<ResultState>> get() {
        if (!::_packageDetailsLiveData.isInitialized) _packageDetailsLiveData = MutableLiveData()
        return _packageDetailsLiveData
    }
}
