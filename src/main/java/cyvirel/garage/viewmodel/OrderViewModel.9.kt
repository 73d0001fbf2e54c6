package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import cyvirel.garage.network.BaseViewModel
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

class OrderViewModel : BaseViewModel() {

    /**
     * Each LiveData is created only by its status getter, so that getter must be called before its
     * request finishes, or postValue hits an uninitialized property.
     */
    private lateinit var updateDeliveredOrderLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateOrderPaymentLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var remarkUpdateLiveData: MutableLiveData<Event<ResultState>>

    fun updateOrderPayment(params: HashMap<String, Any>) {
        launch {
            val deferred = apiRepo.updateDeliveredOrder(params)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    // A 2xx reply whose ServerResponse carries status false becomes Failure with
                    // an empty message and code 2. Bodies of any other type count as success.
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    // The error body is read into a string once and reused, because every adapter
                    // below needs the same text.
                    val myString: String? = response.errorBody()?.source()?.readUtf8()
                    val moshi: Moshi =
                        Moshi.Builder()
                            .build()
                    // Four error shapes are tried in turn. The first non-null message wins, in the
                    // order 1 to 4.
                    var errorMessage1: String? = null
                    var errorMessage2: String? = null
                    var errorMessage3: String? = null
                    var errorMessage4: String? = null
                    val defaultAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    // Each parse swallows its own exception, so a body that does not match one
                    // shape still falls through to the next.
                    try {
                        errorMessage1 = defaultAdapter.fromJson(myString ?: "{}")?.message
                    } catch (e: Exception) {
                    }
                    val dynamicAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        // Every list under "errors" is flattened into one string, e.g.
                        // {"errors":{"a":["x","y"],"b":["z"]}} gives "x, y, z".
                        errorMessage2 = dynamicAdapter.fromJson(myString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                    }
                    val singleAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        errorMessage3 = singleAdapter.fromJson(myString)?.error
                    } catch (e: Exception) {
                    }
                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        // Only the first entry of the error list is used.
                        errorMessage4 = jsonApiAdapter.fromJson(myString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }

                    // If no shape yields a message, the HTTP status code still goes with the
                    // fallback text.
                    Result.Failure(
                        errorMessage1 ?: errorMessage2 ?: errorMessage3 ?: errorMessage4
                        ?: "Internal Server Error", response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                // The specific exceptions must stay above the generic Exception catch, or they
                // would get the "No data found" mapping. These codes are local markers, not HTTP
                // replies.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is turned into a Failure with an empty message, so a result is
                // still posted.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A protocol error is treated as an empty response
                if (e is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            // postValue is used because this may run off the main thread. Observers get only the
            // latest of several rapid posts.
            updateOrderPaymentLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success(result.body)
                    }
                )
            )
        }
    }

    fun updateOrderPaymentStatus(): LiveData<Event<ResultState>> {
        if (!::updateOrderPaymentLiveData.isInitialized) {
            // Created once and then reused, so every caller observes the same instance.
            updateOrderPaymentLiveData = MutableLiveData()
        }
        return updateOrderPaymentLiveData
    }

    fun updateRemarkOnOrderPayment(params: HashMap<String, Any>) {
        launch {
            val deferred = apiRepo.updateRemarkOnOrderPayment(params)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    val myString: String? = response.errorBody()?.source()?.readUtf8()
                    val moshi: Moshi =
                        Moshi.Builder()
                            .build()
                    var errorMessage1: String? = null
                    var errorMessage2: String? = null
                    var errorMessage3: String? = null
                    var errorMessage4: String? = null
                    val defaultAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        errorMessage1 = defaultAdapter.fromJson(myString ?: "{}")?.message
                    } catch (e: Exception) {
                    }
                    val dynamicAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        errorMessage2 = dynamicAdapter.fromJson(myString)?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                    }
                    val singleAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        errorMessage3 = singleAdapter.fromJson(myString)?.error
                    } catch (e: Exception) {
                    }
                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        errorMessage4 = jsonApiAdapter.fromJson(myString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }

                    Result.Failure(
                        errorMessage1 ?: errorMessage2 ?: errorMessage3 ?: errorMessage4
                        ?: "Internal Server Error", response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A protocol error is treated as an empty response
                if (e is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            // Unlike the payment call, a Success here posts only the ServerResponse data. The body
            // is cast without a check, so this endpoint must return a ServerResponse.
            remarkUpdateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                    }
                )
            )
        }
    }

    fun updateRemarkUpdateLiveDataStatus(): LiveData<Event<ResultState>> {
        if (!::remarkUpdateLiveData.isInitialized) {
            // Created once and then reused, so every caller observes the same instance.
            remarkUpdateLiveData = MutableLiveData()
        }
        return remarkUpdateLiveData
    }
    fun updateDeliveredOrderStatus(): LiveData<Event<ResultState>> {
        if (!::updateDeliveredOrderLiveData.isInitialized) {
            // Created once and then reused, so every caller observes the same instance.
            updateDeliveredOrderLiveData = MutableLiveData()
        }
        return updateDeliveredOrderLiveData
    }

}
