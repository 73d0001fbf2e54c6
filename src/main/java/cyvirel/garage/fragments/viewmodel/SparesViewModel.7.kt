package cyvirel.garage.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.spares.PlaceOrUpdateSkuCarWiseOrder
import cyvirel.garage.api.response.spares.SkuOrdersForCarOrderResponseModel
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
 * Runs the spares order requests and maps each outcome to a ResultState, whether it is an HTTP
 * error, a network failure or a false status flag.
 */
class SparesViewModel : BaseViewModel() {

    private lateinit var placeOrderLiveData: MutableLiveData<Event<ResultState>>

    private lateinit var placeSingleItemOrderLiveData: MutableLiveData<Event<ResultState>>
	/**
	 * Fetches the SKU orders for one car order and posts either the response data or an error
	 * message with a code.
	 */
	fun getSkuOrdersForCarOrder(orderId: String) {


        launch {

            val skuOrdersForCarOrder = apiRepo.getSkuOrdersForCarOrder(orderId)
            val result: Result<ServerResponse<SkuOrdersForCarOrderResponseModel>> = try {
                val response = skuOrdersForCarOrder.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // An HTTP success whose ServerResponse status is false still counts as a
                        // failure, with an empty message and local code 2.
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        // Each error format is tried in its own try, so a body that does not match
                        // one shape gives null for it instead of stopping the others.
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        // The !! turns a null parse into an exception so the catch yields null.
                        // All field error lists are joined, so two entries holding [x] and [y]
                        // give "x, y".
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        // An empty error list makes get(0) throw, which the catch turns into null
                        // so the fallback message is used.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // First error format that parses wins
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage ?: "Internal Server Error",
                        response.code()
                    )
                }
            } catch (e: UnknownHostException) {
                // 101 is a local code for an unreachable host, not an HTTP status.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Coroutine cancellation is caught here as well, so it is turned into a 204
                // failure and still posted instead of ending the coroutine.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // ProtocolException is reported as 204, and every other unexpected error as 500,
                // both with the same message.
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // postValue is used because the result may be produced off the main thread. If several
            // values are posted before the main thread runs, only the last one is delivered.
            skuOrdersForCarOrderLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            ResultState.Success((result.body as ServerResponse<*>).data)
                        }
                    }
                )
            )

        }

    }
    /**
     * Creates the LiveData on first call and returns the same instance afterwards, so every
     * observer sees the same stream.
     */
    fun getPlaceOrderStatus(): LiveData<Event<ResultState>> {
        if (!::placeOrderLiveData.isInitialized) {
            placeOrderLiveData = MutableLiveData()
        }

        return placeOrderLiveData
    }

    /**
     * Posts to placeOrderLiveData, which only getPlaceOrderStatus creates, so that getter must run
     * before this is called.
     */
    fun placeOrder(placeOrUpdateSkuCarWiseOrder: PlaceOrUpdateSkuCarWiseOrder) {

        launch {

            val deferred = apiRepo.placeSkuOrder(placeOrUpdateSkuCarWiseOrder)
            val result: Result<ServerResponse<Any>> = try {
                val response = deferred.await()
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
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorBody)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorBody)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // First error format that parses wins
                    Result.Failure(
                        defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage ?: "Internal Server Error",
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

            placeOrderLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                        is Result.Success -> {
                            ResultState.Success((result.body as ServerResponse<*>).data)
                        }
                    }
                )
            )

        }

    }

    fun getPlaceSingleItemOrderStatus(): LiveData<Event<ResultState>> {
        if (!::placeSingleItemOrderLiveData.isInitialized) {
            placeSingleItemOrderLiveData = MutableLiveData()
        }

        return placeSingleItemOrderLiveData
    }

}
