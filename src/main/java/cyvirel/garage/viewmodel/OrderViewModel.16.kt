package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.SaveEstimateRequest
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

/**
 * Runs order calls in BaseViewModel's scope and posts each outcome once, wrapped in Event, to a
 * LiveData that the screen gets through the matching status getter.
 */
class OrderViewModel : BaseViewModel() {
    /**
     * Created lazily by getSendToCRStatus. That getter must run before a sendToCR call finishes,
     * because posting to an unset lateinit throws.
     */
    private lateinit var sendToCRLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created lazily by orderEstimateUpdateStatus, with the same ordering rule as
     * sendToCRLiveData.
     */
    private lateinit var orderEstimateUpdateLiveData: MutableLiveData<Event<ResultState>>

    fun sendToCR(params: HashMap<String, Any>) {
        launch {
            val request = apiRepo.sendToCR(params)
            val response = try {
                val apiResponse = request.await()
                if (apiResponse.isSuccessful) {
                    val serverResponse = apiResponse.body()
                    when (serverResponse) {
                        is ServerResponse<*> -> {
                            // An HTTP success with status false becomes a failure with an empty
                            // message and code 2, a code no HTTP status uses.
                            if (serverResponse.status) {
                                Result.Success(apiResponse.body(), apiResponse.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        }
                        else -> Result.Success(apiResponse.body(), apiResponse.code())
                    }
                } else {
                    // Reads the whole error body once, since the source cannot be read again.
                    // Every parser below shares this string.
                    val errorString = apiResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // The error body may come in one of several formats; the first one that parses wins.
                    val defaultMessage = try {
                        // Only this parser falls back to "{}". The others get a null string, hit
                        // !! and yield null.
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        // Joins every message of every field. For example,
                        // {"errors":{"a":["x","y"],"b":["z"]}} gives "x, y, z".
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorString)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        // An empty error list throws in get(0), which is caught and gives null.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorString)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // Fixed priority: the first non-null message in this order is shown, otherwise
                    // the generic text.
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error"
                    Result.Failure(errorMessage, apiResponse.code())
                }
            } catch (e: UnknownHostException) {
                // 101 is a local code for an unreachable host, kept apart from HTTP statuses.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A ProtocolException maps to 204, and any other error maps to 500, both with the
                // same message.
                if (e is ProtocolException){
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            sendToCRLiveData.postValue(
                Event(
                    when (response) {
                        is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
                        is Result.Success -> ResultState.Success(response.body)
                    }
                )
            )
        }
    }

    /**
     * Creates the LiveData on the first call, so observers and the posting coroutine share one
     * instance.
     */
    fun getSendToCRStatus(): LiveData<Event<ResultState>> {
        if (!::sendToCRLiveData.isInitialized) {
            sendToCRLiveData = MutableLiveData()
        }
        return sendToCRLiveData
    }

    fun updateOrderEstimate(params: SaveEstimateRequest) {
        launch {
            // Same response handling as sendToCR. Only the success payload differs.
            val request = apiRepo.updateOrderEstimate(params)
            val response = try {
                val apiResponse = request.await()

                if (apiResponse.isSuccessful) {
                    val serverResponse = apiResponse.body()
                    when (serverResponse) {
                        is ServerResponse<*> -> {
                            if (serverResponse.status) {
                                Result.Success(apiResponse.body(), apiResponse.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        }
                        else -> Result.Success(apiResponse.body(), apiResponse.code())
                    }
                } else {
                    val errorString = apiResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // The error body may come in one of several formats; the first one that parses wins.
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorString ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorString)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorString)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorString)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error"
                    Result.Failure(errorMessage, apiResponse.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException){
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            orderEstimateUpdateLiveData.postValue(
                    Event(
                            when (response) {
                                is Result.Failure -> ResultState.Failure(response.errorMessage, response.code)
                                is Result.Success -> ResultState.Success((response.body as ServerResponse<*>).data)
                            }
                    )
            )
        }
    }

    /**
     * Same lazy creation as getSendToCRStatus.
     */
    fun orderEstimateUpdateStatus(): LiveData<Event<ResultState>> {
        if (!::orderEstimateUpdateLiveData.isInitialized) {
            orderEstimateUpdateLiveData = MutableLiveData()
        }
        return orderEstimateUpdateLiveData
    }
}
