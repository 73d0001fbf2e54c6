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
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class OrderViewModel : BaseViewModel() {

    private lateinit var orderJobCardLiveData: MutableLiveData<Event<ResultState>>


    fun getOrderDetails(param: HashMap<String, Any>) {
        launch {
            val deferredResult = getApiRepo().getOrderDetails(param)

            val result = try {
                val response = deferredResult.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // A ServerResponse whose status is false counts as a failure with an empty
                        // message and code 2, even when the HTTP call succeeded.
                        if ((response.body() ?: throw TypeCastException("null cannot be cast to non-null type cyvirel.garage.network.ServerResponse<*>")).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        // Bodies that are not ServerResponse pass through as Success with the HTTP
                        // code.
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body is read into a string once, because its source can be
                    // consumed only once, and every adapter below parses the same text.
                    val error = response.errorBody()?.source()?.readUtf8()
                    var errorResponseMsg: String? = null
                    val moshi = Moshi.Builder().build()
                    val jsonOcrAdapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        // Only this parse falls back to "{}" when there is no body. A failed parse
                        // in any of these blocks is swallowed and leaves its message null.
                        errorResponseMsg = jsonOcrAdapter.fromJson(error ?: "{}")?.message
                    } catch (e: Exception) { }

                    var errorResponseMultiple: String? = null
                    val jsonMultipleAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        // Every list in the errors map is flattened and joined. For example,
                        // {"phone":["invalid"],"name":["required"]} becomes "invalid, required",
                        // in the map's iteration order.
                        errorResponseMultiple = jsonMultipleAdapter.fromJson(error)!!.errors.values.flatten().joinToString(", ") { it.toString() }
                    } catch (e: Exception) {  }

                    var errorResponseSingle: String? = null
                    val singleMultipleAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        errorResponseSingle = singleMultipleAdapter.fromJson(error)!!.error
                    } catch (e: java.lang.Exception) { }

                    var errorResponseJsonApi: String? = null
                    val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        // Only the first entry of errorList is used. An empty list makes get(0)
                        // throw, which is swallowed, so this stays null.
                        errorResponseJsonApi = jsonApiAdapter.fromJson(error)?.errorList?.get(0)?.message
                    } catch (e: java.lang.Exception) { }

                    // Use the first error format that could be parsed
                    val errorMsg = errorResponseMsg ?: (errorResponseMultiple
                        ?: (errorResponseSingle ?: errorResponseJsonApi ?: "Internal Server Error"))
                    Result.Failure(
                        errorMsg,
                        response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                // The codes below are app-level values, not HTTP responses: 101 for an unknown
                // host, 500 for a timeout.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation does not propagate. It becomes a failure with an empty message and
                // code 204.
                Result.Failure(
                    "",
                    204
                )
            } catch (e: Exception) {
                // A ProtocolException maps to 204 and any other exception to 500, both with "No
                // data found".
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            val resultState = when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
            }
            // The field is lateinit and only getOrderDetailsLiveData() creates it, so that getter
            // must run before this posts. postValue works from any thread, and if several values
            // are posted before the main thread runs, observers get only the last one.
            orderDetailsLiveData.postValue(Event(resultState))
        }
    }

    private lateinit var orderDetailsLiveData: MutableLiveData<Event<ResultState>>
    fun getOrderDetailsLiveData(): LiveData<Event<ResultState>> {
        if (!::orderDetailsLiveData.isInitialized) {
            orderDetailsLiveData = MutableLiveData()
        }
        return orderDetailsLiveData
    }

    /**
     * This runs in the caller's coroutine rather than launching its own. Empty fleetId or orderId
     * strings are passed to the repository unchanged.
     */
    suspend fun getJobCardByOrderId(
        fleetId: String = "",
        orderId: String = ""
    ) {
        val deferredResult = getApiRepo().getJobCardByOrderId(fleetId, orderId)
        val result = try {
            val response = deferredResult.await()
            if (response.isSuccessful) {
                if (response.body() is ServerResponse<*>) {
                    if ((response.body() ?: throw TypeCastException("null cannot be cast to non-null type cyvirel.garage.network.ServerResponse<*>")).status) {
                        Result.Success(response.body(), response.code())
                    } else {
                        Result.Failure("", 2)
                    }
                } else {
                    Result.Success(response.body(), response.code())
                }
            } else {
                val error = response.errorBody()?.source()?.readUtf8()
                var errorResponseMsg: String? = null
                val moshi = Moshi.Builder().build()
                val jsonOcrAdapter: JsonAdapter<DefaultErrorResponse> =
                    moshi.adapter(DefaultErrorResponse::class.java)
                try {
                    errorResponseMsg = jsonOcrAdapter.fromJson(error ?: "{}")?.message
                } catch (e: Exception) { }

                var errorResponseMultiple: String? = null
                val jsonMultipleAdapter: JsonAdapter<DynamicErrorResponse> =
                    moshi.adapter(DynamicErrorResponse::class.java)
                try {
                    errorResponseMultiple = jsonMultipleAdapter.fromJson(error)!!.errors.values.flatten().joinToString(", ") { it.toString() }
                } catch (e: Exception) {  }

                var errorResponseSingle: String? = null
                val singleMultipleAdapter: JsonAdapter<SingleErrorResponse> =
                    moshi.adapter(SingleErrorResponse::class.java)
                try {
                    errorResponseSingle = singleMultipleAdapter.fromJson(error)!!.error
                } catch (e: java.lang.Exception) { }

                var errorResponseJsonApi: String? = null
                val jsonApiAdapter: JsonAdapter<JsonApiErrorResponse> =
                    moshi.adapter(JsonApiErrorResponse::class.java)
                try {
                    errorResponseJsonApi = jsonApiAdapter.fromJson(error)?.errorList?.get(0)?.message
                } catch (e: java.lang.Exception) { }

                // Use the first error format that could be parsed
                val errorMsg = errorResponseMsg ?: (errorResponseMultiple
                    ?: (errorResponseSingle ?: errorResponseJsonApi ?: "Internal Server Error"))
                Result.Failure(
                    errorMsg,
                    response.code()
                )
            }
        } catch (e: UnknownHostException) {
            Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            Result.Failure(
                "",
                204
            )
        } catch (e: Exception) {
            if (e is ProtocolException) {
                Result.Failure("No data found", 204)
            } else {
                Result.Failure("No data found", 500)
            }
        }

        val resultState = when (result) {
            is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
            is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
        }
        // Same rule as above: getOrderJobCardStatus() must have run first, because only it creates
        // this lateinit field.
        orderJobCardLiveData.postValue(Event(resultState))
    }

    /**
     * The LiveData is created on first call and the same instance is returned after that.
     */
    fun getOrderJobCardStatus(): LiveData<Event<ResultState>> {
        if (!::orderJobCardLiveData.isInitialized) {
            orderJobCardLiveData = MutableLiveData()
        }
        return orderJobCardLiveData
    }
}
