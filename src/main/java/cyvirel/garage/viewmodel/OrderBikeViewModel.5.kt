package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi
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

import okhttp3.RequestBody

class OrderBikeViewModel : BaseViewModelBike() {
    fun updateInventory(params: HashMap<String, RequestBody>, id: String?) {
        launch {
            val deferred = apiRepo.updateInventory(params, id)

            val results1 = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val body = response.body()
                    when {
                        body is ServerResponse<*> -> {
                            if ((body as ServerResponse<*>).status) {
                                Result.Success(body, response.code())
                            } else {
                                // A 2xx reply whose status flag is false becomes a failure with
                                // code 2 and an empty message, not an HTTP code.
                                Result.Failure("", 2)
                            }
                        }

                        else -> Result.Success(body, response.code())
                    }
                } else {
                    // The error body can be read only once, so it is read here and the same string
                    // is handed to every format parser below.
                    val rawError: String? = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultErrorResponseAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorMessage = try {
                        // A missing error body is parsed as an empty JSON object, so this format
                        // yields a null message instead of failing.
                        defaultErrorResponseAdapter.fromJson(rawError ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorResponseAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        // The !! turns a null parse into an exception, so the catch maps it to
                        // null and the next format is tried.
                        dynamicErrorResponseAdapter.fromJson(rawError)!!.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorResponseAdapter = moshi.adapter(SingleErrorResponse::class.java)
                    val singleErrorMessage = try {
                        singleErrorResponseAdapter.fromJson(rawError)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    val errorResponseAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val errorResponseMessage = try {
                        // An empty error list makes get(0) throw, which the catch turns into null.
                        errorResponseAdapter.fromJson(rawError)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // Earlier error formats take precedence over later ones
                    val errorResponseErrMsg = defaultErrorMessage
                        ?: dynamicErrorMessage
                        ?: singleErrorMessage
                        ?: errorResponseMessage
                        ?: "Internal Server Error"
                    Result.Failure(errorResponseErrMsg, response.code())
                }
            } catch (e: UnknownHostException) {
                // 101 is not an HTTP status; it marks an unreachable host apart from server
                // responses.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // On the JVM, coroutine cancellation throws this type, so a cancelled request is
                // still posted as a failure with code 204 and an empty message.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // Both branches use the same message; a ProtocolException is reported as 204 and
                // anything else as 500.
                when (e) {
                    is ProtocolException -> Result.Failure("No data found", 204)
                    else -> Result.Failure("No data found", 500)
                }
            }

            //Result parsing
            val result = when (results1) {
                is Result.Failure -> {
                    ResultState.Failure((results1 as Result.Failure).errorMessage, (results1 as Result.Failure).code)
                }
                is Result.Success<*> -> {
                    ResultState.Success(((results1 as Result.Success<*>).body as ServerResponse<*>).data)
                }
            }
            // postValue is used because this may run off the main thread. Wrapping the result in
            // Event lets observers handle each result once.
            inventorySave.postValue(Event(result))
        }
    }

    private lateinit var orderJobCardLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Unlike updateInventory, this suspends in the caller's coroutine, and the result arrives only
     * through the LiveData from getOrderJobCardStatus().
     */
    suspend fun getJobCardByOrderId(orderId: String = "") {
        val deferred = apiRepo.getJobCardByOrderId(orderId)
        val results1 = try {
            val response = deferred.await()
            if (response.isSuccessful) {
                val body = response.body()
                when {
                    body is ServerResponse<*> -> {
                        if ((body as ServerResponse<*>).status) {
                            Result.Success(body, response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    }

                    else -> Result.Success(body, response.code())
                }
            } else {
                val rawError: String? = response.errorBody()?.source()?.readUtf8()
                val moshi = Moshi.Builder().build()
                val defaultErrorResponseAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                val defaultErrorMessage = try {
                    defaultErrorResponseAdapter.fromJson(rawError ?: "{}")?.message
                } catch (e: Exception) {
                    null
                }

                val dynamicErrorResponseAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                val dynamicErrorMessage = try {
                    dynamicErrorResponseAdapter.fromJson(rawError)!!.errors?.values?.flatten()?.joinToString(", ")
                } catch (e: Exception) {
                    null
                }

                val singleErrorResponseAdapter = moshi.adapter(SingleErrorResponse::class.java)
                val singleErrorMessage = try {
                    singleErrorResponseAdapter.fromJson(rawError)!!.error
                } catch (e: Exception) {
                    null
                }

                val errorResponseAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                val errorResponseMessage = try {
                    errorResponseAdapter.fromJson(rawError)?.errorList?.get(0)?.message
                } catch (e: Exception) {
                    null
                }

                // Earlier error formats take precedence over later ones
                val errorResponseErrMsg = defaultErrorMessage
                    ?: dynamicErrorMessage
                    ?: singleErrorMessage
                    ?: errorResponseMessage
                    ?: "Internal Server Error"
                Result.Failure(errorResponseErrMsg, response.code())
            }
        } catch (e: UnknownHostException) {
            Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            Result.Failure("", 204)
        } catch (e: Exception) {
            when (e) {
                is ProtocolException -> Result.Failure("No data found", 204)
                else -> Result.Failure("No data found", 500)
            }
        }

        //Result parsing
        val result = when (results1) {
            is Result.Failure -> {
                ResultState.Failure((results1 as Result.Failure).errorMessage, (results1 as Result.Failure).code)
            }
            is Result.Success<*> -> {
                ResultState.Success(((results1 as Result.Success<*>).body as ServerResponse<*>).data)
            }
        }
        // The lateinit property is created only by getOrderJobCardStatus(), so that function must
        // be called before this one, or this line throws UninitializedPropertyAccessException.
        orderJobCardLiveData.postValue(Event(result))
    }

    fun getOrderJobCardStatus(): LiveData<Event<ResultState>> {
        // The LiveData is created on first request, and later calls return the same instance.
        if (!::orderJobCardLiveData.isInitialized) {
            orderJobCardLiveData = MutableLiveData()
        }

        return orderJobCardLiveData
    }


}
