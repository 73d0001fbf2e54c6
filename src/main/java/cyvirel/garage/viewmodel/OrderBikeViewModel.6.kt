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

class OrderBikeViewModel : BaseViewModelBike() {
    /**
     * Created only by saveJobCardStatus(); observe that before calling saveJobCard, or the post at
     * the end throws on the uninitialized property.
     */
    private lateinit var saveJobCardLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var sendToCRLiveData: MutableLiveData<Event<ResultState>>

    // Pushes the job-card / estimate payload and posts success, a failure with a
    // server-supplied message pulled from any of the known error shapes, or one
    // of the fallback failures.
    fun saveJobCard(params: BikeSaveJobCardEstimateRequest) {
        launch {
            val deferred = apiRepo.saveJobCard(params)
            val resultData = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    when (response.body()) {
                        is ServerResponse<*> -> {
                            // An HTTP success whose ServerResponse has a false status still
                            // becomes a failure, with an empty message and code 2.
                            if ((response.body() as ServerResponse<*>).status) {
                                Result.Success(response.body(), response.code())
                            } else
                                Result.Failure("", 2)
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    // The body source can be read only once, so it is read into a string here and
                    // each parser below reuses it.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // Only this parse turns a missing body into "{}"; the later parses get the raw
                    // string, and any exception in them is swallowed.
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    // Each error shape is tried on its own, and a failed parse leaves that message
                    // null. For example, {"errors":{"a":["x","y"],"b":["z"]}} gives "x, y, z".
                    var dynamicMessage: String? = null
                    try {
                        dynamicMessage = moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                    }
                    var singleMessage: String? = null
                    try {
                        singleMessage = moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                    }
                    var jsonApiMessage: String? = null
                    try {
                        jsonApiMessage = moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }
                    // The first non-null message wins, in the order default, dynamic, single,
                    // JSON:API. If none parse, the generic text is used with the HTTP code.
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error",
                        response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                // These catch clauses turn exceptions into fixed codes: 101 for no host, 500 for a
                // timeout, 204 for cancellation or a ProtocolException, and 500 for anything else.
                // The specific clauses must stay above the generic Exception one.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is posted as a 204 failure with an empty message instead of being
                // rethrown.
                Result.Failure("", 204)
            } catch (e: Exception) {
                (if (e is ProtocolException) Result.Failure(
                    "No data found",
                    204
                ) else Result.Failure("No data found", 500))
            }
            // postValue is used because this can run off the main thread. A success body is cast
            // to ServerResponse or null.
            saveJobCardLiveData.postValue(
                Event(
                    when (resultData) {
                        is Result.Failure -> ResultState.Failure(
                            resultData.errorMessage,
                            resultData.code
                        )
                        is Result.Success<*> -> ResultState.Success(
                            resultData.body as ServerResponse<*>?
                        )
                    }
                )
            )
        }
    }

    fun saveJobCardStatus(): LiveData<Event<ResultState>> {
        // Lazy creation lets observers subscribe before any request is made.
        if (!::saveJobCardLiveData.isInitialized)
            saveJobCardLiveData = MutableLiveData()
        return saveJobCardLiveData
    }

    // Sends the params to CR and posts success, a failure parsed from the
    // error body, or one of the fallback failures.
    fun sendToCR(params: HashMap<String, Any>) {
        // Same flow and codes as saveJobCard. Call getSendToCRStatus() first so sendToCRLiveData
        // exists when the result is posted.
        launch {
            val deferred = apiRepo.sendToCR(params)
            val resultData = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    when (response.body()) {
                        is ServerResponse<*> -> {
                            if ((response.body() as ServerResponse<*>).status) {
                                Result.Success(response.body(), response.code())
                            } else
                                Result.Failure("", 2)
                        }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java)
                            .fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    var dynamicMessage: String? = null
                    try {
                        dynamicMessage = moshi.adapter(DynamicErrorResponse::class.java)
                            .fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                    }
                    var singleMessage: String? = null
                    try {
                        singleMessage = moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                    }
                    var jsonApiMessage: String? = null
                    try {
                        jsonApiMessage = moshi.adapter(JsonApiErrorResponse::class.java)
                            .fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                    }
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error",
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
                (if (e is ProtocolException) Result.Failure(
                    "No data found",
                    204
                ) else Result.Failure("No data found", 500))
            }
            sendToCRLiveData.postValue(
                Event(
                    when (resultData) {
                        is Result.Failure -> ResultState.Failure(
                            resultData.errorMessage,
                            resultData.code
                        )
                        is Result.Success<*> -> ResultState.Success(
                            resultData.body as ServerResponse<*>?
                        )
                    }
                )
            )
        }
    }

    fun getSendToCRStatus(): LiveData<Event<ResultState>> {
        // Must run before sendToCR posts its result.
        if (!::sendToCRLiveData.isInitialized)
            sendToCRLiveData = MutableLiveData()
        return sendToCRLiveData
    }
}
