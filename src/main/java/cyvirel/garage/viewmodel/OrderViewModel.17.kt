package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.SaveEstimateRequest
import cyvirel.garage.api.request.SaveJobCardRequest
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

    private lateinit var orderInvoiceGenerateLiveData: MutableLiveData<Event<ResultState>>

    // Generate(Save) order estimate
    fun generateIvoiceOrderEstimate(params: SaveEstimateRequest) {
        launch {
            val orderInvoiceDV = apiRepo.generateIvoiceOrderEstimate(params)
            val result = try {
                val response = orderInvoiceDV.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // A 2xx response whose ServerResponse status is false becomes a
                            // failure with code 2 and an empty message.
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body is read once, and this string is shared by all four parsers
                    // below.
                    val errorStr = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    var defaultErrorMsg: String? = null
                    var dynamicErrorMsg: String? = null
                    var singleErrorMsg: String? = null
                    var jsonApiMsg: String? = null
                    try {
                        defaultErrorMsg =
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorStr ?: "{}")?.message
                    } catch (e: Exception) {
                    }
                    try {
                        // When errorStr is null, the !! here throws and is caught, so this stays
                        // null. Only the first parser substitutes "{}". Every list in the errors
                        // map is flattened and joined, so {"a":["x"],"b":["y","z"]} gives "x, y,
                        // z".
                        dynamicErrorMsg =
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorStr!!)!!.errors.values.flatten()
                                .joinToString(", ")
                    } catch (e: Exception) {
                    }
                    try {
                        singleErrorMsg =
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(errorStr!!)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    try {
                        // Only the first entry of the error list is kept. An empty list throws
                        // inside get(0) and is caught, which leaves this null.
                        jsonApiMsg =
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorStr!!)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The first message that parsed wins, in the order default, dynamic, single,
                    // then JSON:API. If none parsed, "Internal Server Error" is used, always
                    // paired with the HTTP status code.
                    Result.Failure(
                        defaultErrorMsg ?: dynamicErrorMsg ?: singleErrorMsg ?: jsonApiMsg ?: "Internal Server Error",
                        response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                // These codes are set locally on the client, not returned by the server.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is reported as a failure with code 204 and an empty message instead
                // of being rethrown.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // ProtocolException maps to 204 and any other exception to 500, both with "No data
                // found".
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // postValue hands the value to the main thread, so observers see only the latest value
            // if several posts land before dispatch.
            orderInvoiceGenerateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            // On success only the ServerResponse data field is posted, whereas
                            // saveJobCard posts the whole response body.
                            ResultState.Success((result.body as ServerResponse<*>).data)
                        }
                    }
                )
            )
        }
    }

    /**
     * The LiveData is created lazily on the first call. The coroutine posts straight to this
     * field, so this must be called before generateIvoiceOrderEstimate.
     */
    fun orderInvoiceGenerateStatus(): LiveData<Event<ResultState>> {
        if (!(::orderInvoiceGenerateLiveData.isInitialized))
            orderInvoiceGenerateLiveData = MutableLiveData()
        return orderInvoiceGenerateLiveData
    }

    // save job card
    private lateinit var saveJobCardLiveData: MutableLiveData<Event<ResultState>>

    /**
     * This follows the same response and error mapping as the estimate flow, including the same
     * parser order and local codes.
     */
    fun saveJobCard(params: SaveJobCardRequest) {
        launch {
            val jobCardDV = apiRepo.saveJobCard(params)
            val result = try {
                val response = jobCardDV.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorStr = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    var defaultErrorMsg: String? = null
                    var dynamicErrorMsg: String? = null
                    var singleErrorMsg: String? = null
                    var jsonApiMsg: String? = null
                    try {
                        defaultErrorMsg =
                            moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorStr ?: "{}")?.message
                    } catch (e: Exception) {
                    }
                    try {
                        dynamicErrorMsg =
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorStr!!)!!.errors.values.flatten()
                                .joinToString(", ")
                    } catch (e: Exception) {
                    }
                    try {
                        singleErrorMsg =
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(errorStr!!)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    try {
                        jsonApiMsg =
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorStr!!)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    Result.Failure(
                        defaultErrorMsg ?: dynamicErrorMsg ?: singleErrorMsg ?: jsonApiMsg ?: "Internal Server Error",
                        response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            saveJobCardLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            ResultState.Success(result.body)
                        }
                    }
                )
            )
        }
    }

    /**
     * The LiveData is created lazily here and must exist before saveJobCard posts its result.
     */
    fun saveJobCardStatus(): LiveData<Event<ResultState>> {
        if (!(::saveJobCardLiveData.isInitialized))
            saveJobCardLiveData = MutableLiveData()
        return saveJobCardLiveData
    }

    private lateinit var fileListLiveData: MutableLiveData<Event<ResultState>>

    fun getFileListStatus(): LiveData<Event<ResultState>> {
        if (!(::fileListLiveData.isInitialized))
            fileListLiveData = MutableLiveData()
        return fileListLiveData
    }
}
