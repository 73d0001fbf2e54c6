package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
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
import kotlinx.coroutines.launch
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

class OrderViewModel : BaseViewModel() {

    lateinit var downloadSurveyorBillLiveData: MutableLiveData<Event<ResultState>>

    fun updateDeliveredOrder(orderId: String?, params: HashMap<String, Any>) {
        launch {
            // Every outcome, including thrown exceptions, becomes a Result here, so exactly one
            // Event is posted per call.
            val response = try {
                val deferredAwait = apiRepo.updateDeliveredOrder(params).await()

                if (deferredAwait.isSuccessful) {
                    val body = deferredAwait.body()
                    val parsed = when (val rawResponse = body) {
                        is ServerResponse<*> -> {
                            // A ServerResponse with status false is a failure despite HTTP
                            // success. It has an empty message and code 2. Other body types count
                            // as success.
                            if (rawResponse.status) {
                                Result.Success(deferredAwait.body(), deferredAwait.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        }
                        else -> {
                            Result.Success(
                                deferredAwait.body(),
                                deferredAwait.code()
                            )
                        }
                    }

                    parsed

                } else {
                    // The error body is read into a string once so that all four adapters below
                    // can parse the same text.
                    val errorBody = deferredAwait.errorBody()?.source()?.readUtf8()
                    var errorMessage: String? = null
                    val moshi = Moshi.Builder().build()

                    //type 1
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    // Each format is tried independently. A parse error or a missing field leaves
                    // that message null, so the next format can supply one.
                    try {
                        errorMessage = defaultAdapter
                            .fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                    }

                    //type 2
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    var dynamicErrorMessage: String? = null
                    try {
                        // This joins every message under every key. For example,
                        // {"a":["x","y"],"b":["z"]} gives "x, y, z".
                        dynamicErrorMessage = dynamicAdapter
                            .fromJson(errorBody)!!.errors.values.flatten()
                            .joinToString(", ")
                    } catch (e: Exception) {
                    }

                    //type 3
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    var singleErrorMessage: String? = null
                    try {
                        singleErrorMessage = singleAdapter
                            .fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                    }

                    //type 4
                    val adapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    var jsonApiErrorMessage: String? = null
                    try {
                        // Only the first entry is used. An empty list throws inside this try,
                        // leaving the message null.
                        jsonApiErrorMessage =
                            adapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }

                    // The first format that yields a message wins, in the order above
                    Result.Failure(
                        (errorMessage ?: dynamicErrorMessage ?: singleErrorMessage
                        ?: jsonApiErrorMessage ?: "Internal Server Error"),
                        deferredAwait.code()
                    )
                }
            } catch (exception: UnknownHostException) {
                // Catch order matters because the specific network exceptions must come before the
                // general Exception branch. Each one maps to a fixed message and code.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (exception: CancellationException) {
                // Cancellation is reported as a 204 failure with an empty message rather than
                // being rethrown.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // ProtocolException gets the same text as other errors but code 204 instead of
                // 500.
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // postValue lets this run from any thread. If several posts happen before the main
            // thread dispatches, only the last one is delivered.
            updateDeliveredOrderLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> ResultState.Failure(
                            response.errorMessage,
                            response.code
                        )
                        is Result.Success -> ResultState.Success((response.body.data))
                    }
                )
            )
        }
    }

    fun downloadBill(params: HashMap<String, Any>) {
        launch {
            val response = try {
                val deferredAwait = apiRepo.downloadBill(params).await()

                if (deferredAwait.isSuccessful) {
                    val body = deferredAwait.body()
                    val parsed = when (val rawResponse = body) {
                        is ServerResponse<*> -> {
                            if (rawResponse.status) {
                                Result.Success(deferredAwait.body(), deferredAwait.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        }
                        else -> {
                            Result.Success(
                                deferredAwait.body(),
                                deferredAwait.code()
                            )
                        }
                    }

                    parsed

                } else {
                    // This parses the same four error formats in the same priority as
                    // updateDeliveredOrder.
                    val errorBody = deferredAwait.errorBody()?.source()?.readUtf8()

                    var errorMessage: String? = null
                    val moshi = Moshi.Builder().build()

                    //type 1
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        errorMessage = defaultAdapter
                            .fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                    }

                    //type 2
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    var dynamicErrorMessage: String? = null
                    try {
                        dynamicErrorMessage = dynamicAdapter
                            .fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                    }

                    //type 3
                    val singleAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    var singleErrorMessage: String? = null
                    try {
                        singleErrorMessage = singleAdapter
                            .fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                    }

                    //type 4
                    val adapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    var jsonApiErrorMessage: String? = null
                    try {
                        jsonApiErrorMessage = adapter.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }

                    // The first format that yields a message wins, in the order above
                    Result.Failure(
                        (errorMessage ?: dynamicErrorMessage ?: singleErrorMessage
                        ?: jsonApiErrorMessage ?: "Internal Server Error"),
                        deferredAwait.code()
                    )
                }
            } catch (exception: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (exception: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            downloadBillLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> ResultState.Failure(
                            response.errorMessage,
                            response.code
                        )
                        is Result.Success -> ResultState.Success((response.body))
                    }
                )
            )
        }
    }

    /**
     * The backing field is lateinit. Reading downloadSurveyorBillLiveData before this method has
     * run throws UninitializedPropertyAccessException.
     */
    fun getDownloadSurveyorBillStatus(): LiveData<Event<ResultState>> {
        // The field is created only on the first call. Later calls return the same instance, so
        // every observer shares it.
        if (!::downloadSurveyorBillLiveData.isInitialized)
            downloadSurveyorBillLiveData = MutableLiveData()
        return downloadSurveyorBillLiveData
    }

}
