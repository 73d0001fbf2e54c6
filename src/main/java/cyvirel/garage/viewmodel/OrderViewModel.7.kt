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

/**
 * Each request posts its outcome to its own LiveData. Failures carry an error code, and callers
 * get the data inside the ServerResponse on success.
 */
class OrderViewModel : BaseViewModel() {

    private lateinit var getInsuranceCustomerBillItemsLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Runs in the view model's own launch scope. The result reaches observers only through
     * getInsuranceCustomerBillItemsStatus(), which must have been called first, or the lateinit
     * property throws on postValue.
     */
    fun getInsuranceCustomerBillItems(orderId: String){
        launch {
            val task = getApiRepo().getInsuranceCustomerBillItems(orderId)
            val result = try {
                val response = task.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // A body that parses but has a false status flag is treated as a failure
                        // with an empty message and code 2, not the HTTP code.
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // readUtf8 drains the error body once. The string is kept so that every parser
                    // below can reuse it.
                    val errorResponse = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // The error body may come in any of several formats; try each in turn
                    val message = try {
                        // A null error body is parsed as "{}" here, so this format never throws on
                        // null.
                        errorResponse.let {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(it ?: "{}")?.message
                        }
                    } catch (ex: Exception) {
                        null
                    }

                    // The messages from every error key are joined into one line, e.g.
                    // {"errors":{"a":["x"],"b":["y"]}} gives "x, y".
                    val dynamicError = try {
                        errorResponse.let {
                            moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(it)!!.errors.values.flatten().joinToString(", ")
                        }
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorResponse = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorResponse)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    // Only the first entry of the error list is used.
                    val errorResponses = try {
                        errorResponse.let {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(it)?.errorList?.get(0)?.message
                        }
                    } catch (e: Exception) {
                        null
                    }

                    // Priority runs top to bottom: the first format that yields a non-null message
                    // wins. If none does, "Internal Server Error" is used with the real HTTP code.
                    Result.Failure(
                        message
                            ?: dynamicError
                            ?: singleErrorResponse
                            ?: (errorResponses) ?: "Internal Server Error",
                        response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                // The network exceptions are caught before the generic Exception branch, so each
                // one keeps its own message and code.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Coroutine cancellation is turned into an empty failure with code 204 and posted,
                // instead of being rethrown.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A ProtocolException maps to 204, and any other error maps to 500. Both use the
                // same message.
                if(e is ProtocolException) {
                    Result.Failure("No data found", 204)
                }
                else {
                    Result.Failure("No data found", 500)
                }
            }
            // postValue is used because this may run off the main thread. Only the latest value is
            // delivered if posts overlap.
            getInsuranceCustomerBillItemsLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success((result.body as ServerResponse<*>).data)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )

        }
    }
    /**
     * Creates the LiveData lazily. Observers must call this before the request completes.
     */
    fun getInsuranceCustomerBillItemsStatus(): LiveData<Event<ResultState>> {
        if (!::getInsuranceCustomerBillItemsLiveData.isInitialized)
            getInsuranceCustomerBillItemsLiveData = MutableLiveData()
        return getInsuranceCustomerBillItemsLiveData
    }
    private lateinit var orderHistoryListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Suspends in the caller's scope rather than launching its own. An empty orderId is the
     * default.
     */
    suspend fun getOrderHistoryList(orderId: String = "") {
            val task = getApiRepo().getOrderHistoryList(orderId)
            val result = try {
                val response = task.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorResponse = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    // The error body may come in any of several formats; try each in turn
                    val message = try {
                        errorResponse.let {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(it ?: "{}")?.message
                        }
                    } catch (ex: Exception) {
                        null
                    }

                    val dynamicError = try {
                        errorResponse.let {
                            moshi.adapter(DynamicErrorResponse::class.java)
                                .fromJson(it)!!.errors.values.flatten().joinToString(", ")
                        }
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorResponse = try {
                        moshi.adapter(SingleErrorResponse::class.java)
                            .fromJson(errorResponse)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    val errorResponses = try {
                        errorResponse.let {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                .fromJson(it)?.errorList?.get(0)?.message
                        }
                    } catch (e: Exception) {
                        null
                    }

                    Result.Failure(
                        message
                            ?: dynamicError
                            ?: singleErrorResponse
                            ?: (errorResponses) ?: "Internal Server Error",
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
                if(e is ProtocolException) {
                    Result.Failure("No data found", 204)
                }
                else {
                    Result.Failure("No data found", 500)
                }
            }
        // Requires getOrderHistoryListStatus() to have been called beforehand, since this property
        // is lateinit.
        orderHistoryListLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success((result.body as ServerResponse<*>).data)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )
    }
    fun getOrderHistoryListStatus(): LiveData<Event<ResultState>> {
        if (!::orderHistoryListLiveData.isInitialized)
            orderHistoryListLiveData = MutableLiveData()
        return orderHistoryListLiveData
    }
}
