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
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

// Order update and mark-order-complete calls, each running in the background and posting its
// outcome to the matching live data, plus the getters that expose that live data.
class OrderViewModel : BaseViewModel() {

    private lateinit var updateOrderLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var markOrderCompleteLiveData: MutableLiveData<Event<ResultState>>

    fun updateOrder(params: HashMap<String, Any>) {
        launch {
            val result: Result<*> = try {
                val response = apiRepo.updateOrder(params).await()

                if (response.isSuccessful) {
                    when (val data = response.body()) {
                        is ServerResponse<*> ->
                            if (data.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                // The HTTP call succeeded but the body's status flag is false.
                                // This is reported as a failure with an empty message and code 2.
                                Result.Failure("", 2)
                            }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body's source can be read only once, so it is read here into a
                    // string that every parser below reuses.
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Try each known error body format in turn
                    var ownErrorMsg: String? = null
                    moshi.adapter(DefaultErrorResponse::class.java).run {
                        ownErrorMsg = try {
                            // A missing error body is parsed as "{}", so this format never sees
                            // null. Any parse exception only leaves the message null.
                            fromJson(errorString ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorMsg: String? = null
                    moshi.adapter(DynamicErrorResponse::class.java).run {
                        errorMsg = try {
                            // Joins all messages from every field in order. For example,
                            // {"a":["x","y"],"b":["z"]} gives "x, y, z". A missing body or failed
                            // parse throws and is mapped to null.
                            fromJson(errorString)!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorJsonMsg: String? = null
                    moshi.adapter(SingleErrorResponse::class.java).run {
                        errorJsonMsg = try {
                            fromJson(errorString)!!.error
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorJsonApiMsg: String? = null
                    moshi.adapter(JsonApiErrorResponse::class.java).run {
                        errorJsonApiMsg = try {
                            // An empty error list makes get(0) throw, which is caught and yields
                            // null.
                            fromJson(errorString)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }
                    }

                    // The first format that yields a message wins, in the order tried above. If
                    // none yields one, a fixed fallback is used with the HTTP code.
                    val message = ownErrorMsg ?: errorMsg ?: errorJsonMsg ?: errorJsonApiMsg
                    ?: "Internal Server Error"

                    Result.Failure(message, response.code())
                }

            } catch (e: UnknownHostException) {
                // These specific network exceptions must be caught before the general Exception
                // clause, which would otherwise absorb them.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is turned into a failure result rather than rethrown, so a result
                // is still posted.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A ProtocolException is reported as 204, and every other exception as 500, both
                // with the same message.
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }

            }

            // The field is lateinit and created only by getUpdateOrdereStatus, so that getter must
            // have run before this result is posted.
            updateOrderLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success(result.body)
                    }
                )
            )
        }
    }

    fun getUpdateOrdereStatus(): LiveData<Event<ResultState>> {
        // Creates the live data on first request and returns the same instance after that, so
        // observers and posts share one object.
        if (!::updateOrderLiveData.isInitialized) {
            updateOrderLiveData = MutableLiveData()
        }
        return updateOrderLiveData
    }

    /**
     * Same flow as updateOrder, using the mark-complete endpoint and posting to its own live data.
     */
    fun markOrderComplete(params: HashMap<String, Any>) {
        launch {
            val result: Result<*> = try {
                val response = apiRepo.markOrderComplete(params).await()

                if (response.isSuccessful) {
                    when (val data = response.body()) {
                        is ServerResponse<*> ->
                            if (data.status) {
                                Result.Success(response.body(), response.code())
                            } else {
                                Result.Failure("", 2)
                            }
                        else -> Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorString = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Try each known error body format in turn
                    var ownErrorMsg: String? = null
                    moshi.adapter(DefaultErrorResponse::class.java).run {
                        ownErrorMsg = try {
                            fromJson(errorString ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorMsg: String? = null
                    moshi.adapter(DynamicErrorResponse::class.java).run {
                        errorMsg = try {
                            fromJson(errorString)!!.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorJsonMsg: String? = null
                    moshi.adapter(SingleErrorResponse::class.java).run {
                        errorJsonMsg = try {
                            fromJson(errorString)!!.error
                        } catch (e: Exception) {
                            null
                        }
                    }

                    var errorJsonApiMsg: String? = null
                    moshi.adapter(JsonApiErrorResponse::class.java).run {
                        errorJsonApiMsg = try {
                            fromJson(errorString)?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }
                    }

                    val message = ownErrorMsg ?: errorMsg ?: errorJsonMsg ?: errorJsonApiMsg
                    ?: "Internal Server Error"

                    Result.Failure(message, response.code())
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

            // The field is lateinit and created only by getMarkOrderCompleteLiveData, so that
            // getter must have run before this result is posted.
            markOrderCompleteLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success(result.body)
                    }
                )
            )
        }
    }

    fun getMarkOrderCompleteLiveData(): LiveData<Event<ResultState>> {
        // Creates the live data on first request and returns the same instance after that, so
        // observers and posts share one object.
        if (!::markOrderCompleteLiveData.isInitialized) {
            markOrderCompleteLiveData = MutableLiveData()
        }
        return markOrderCompleteLiveData
    }
}
