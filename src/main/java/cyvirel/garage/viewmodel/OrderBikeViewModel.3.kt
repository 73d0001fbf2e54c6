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

class OrderBikeViewModel : BaseViewModelBike() {

    //region SpecificOrderDetail


    //region updateDeliveredOrder

    private lateinit var remarkUpdateLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Only the params are sent; orderId does not reach the request.
     */
    fun updateDeliveredOrder(orderId: String?, params: HashMap<String, Any>) {
        launch {
            val defOrderDetailInfo = getApiRepo().updateDeliveredOrder(params)
            val apiResult: Result<Any> = try {
                val response = defOrderDetailInfo.await()
                if (response.isSuccessful) {
                    when (val responseData = response.body()) {
                        is ServerResponse<*> -> {
                            // An HTTP success whose ServerResponse status is not true becomes a
                            // Failure with an empty message and code 2.
                            when (responseData.status) {
                                true -> Result.Success(response.body(), response.code())
                                else -> Result.Failure("", 2)
                            }
                        }

                        else -> {
                            // A body that is not a ServerResponse counts as success.
                            Result.Success(response.body(), response.code())
                        }
                    }
                } else {
                    // The error body can be read only once, so it is read into one string that all
                    // four parsers below reuse.
                    val responseString = response.errorBody()?.source()?.readUtf8()
                    val moshiAdapter = Moshi.Builder().build()
                    val defaultErrorAdapter =
                        moshiAdapter.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorResponse = try {
                        // Only this parse substitutes "{}" for an absent body. For the others, any
                        // parse failure, including an absent body, ends in null.
                        defaultErrorAdapter.fromJson(responseString ?: "{}")
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorAdapter = moshiAdapter.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        // Joins every field's messages, e.g. {"errors":{"a":["x"],"b":["y","z"]}}
                        // gives "x, y, z".
                        dynamicErrorAdapter.fromJson(responseString)!!.errors.values.flatten()
                            .joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorAdapter = moshiAdapter.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        singleErrorAdapter.fromJson(responseString)!!
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorAdapter =
                        moshiAdapter.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorMessage = try {
                        // Only the first error's message is used. An empty list throws here and is
                        // caught as null.
                        jsonApiErrorAdapter.fromJson(responseString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // Precedence is default message, then dynamic errors, then the single error
                    // field, then the JSON:API message, then a fixed fallback. Reordering changes
                    // which text is shown when a body matches several shapes.
                    val failureMessage =
                        defaultErrorResponse?.message ?: (dynamicErrorMessage
                            ?: (singleErrorResponse?.let { errorResponse ->
                                errorResponse.error
                            } ?: (jsonApiErrorMessage
                                ?: "Internal Server Error")))

                    Result.Failure(failureMessage, response.code())
                }
            } catch (exception: Exception) {
                // The imported java.util.concurrent.CancellationException is also the coroutine
                // cancellation type on the JVM, so a cancelled request still posts a Failure with
                // an empty message and code 204 instead of propagating.
                when (exception) {
                    is UnknownHostException -> Result.Failure(
                        "Failed to connect to server",
                        101
                    )

                    is SocketTimeoutException -> Result.Failure("Timeout", 500)
                    is CancellationException -> Result.Failure("", 204)
                    else -> {
                        // ProtocolException maps to 204 and any other exception to 500, both with
                        // the same message.
                        if (exception is ProtocolException) Result.Failure(
                            "No data found",
                            204
                        ) else Result.Failure("No data found", 500)
                    }
                }
            }
            // Failure keeps the HTTP code or the mapped exception code. Success passes on only the
            // ServerResponse data, not the HTTP code.
            updateDeliveredOrderLiveData.postValue(Event(
                when (apiResult) {
                    is Result.Failure<Any> -> ResultState.Failure(
                        apiResult.errorMessage,
                        apiResult.code
                    )
                    is Result.Success<*> -> {
                        ResultState.Success(
                            (apiResult.body as ServerResponse<*>).data
                        )
                    }
                }
            ))

        }
    }
    //endregion

    //region updateRemarkOnOrderPayment

    fun updateRemarkOnOrderPayment(params: HashMap<String, Any>) {
        launch {
            val defOrderDetailInfo = getApiRepo().updateRemarkOnOrderPayment(params)
            // Same response and exception mapping as updateDeliveredOrder, posted to the remark
            // LiveData instead.
            val apiResult: Result<Any> = try {
                val response = defOrderDetailInfo.await()
                if (response.isSuccessful) {
                    when (val responseData = response.body()) {
                        is ServerResponse<*> -> {
                            when (responseData.status) {
                                true -> Result.Success(response.body(), response.code())
                                else -> Result.Failure("", 2)
                            }
                        }

                        else -> {
                            Result.Success(response.body(), response.code())
                        }
                    }
                } else {
                    val responseString = response.errorBody()?.source()?.readUtf8()
                    val moshiAdapter = Moshi.Builder().build()
                    val defaultErrorAdapter =
                        moshiAdapter.adapter(DefaultErrorResponse::class.java)
                    val defaultErrorResponse = try {
                        defaultErrorAdapter.fromJson(responseString ?: "{}")
                    } catch (e: Exception) {
                        null
                    }

                    val dynamicErrorAdapter = moshiAdapter.adapter(DynamicErrorResponse::class.java)
                    val dynamicErrorMessage = try {
                        dynamicErrorAdapter.fromJson(responseString)!!.errors.values.flatten()
                            .joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val singleErrorAdapter = moshiAdapter.adapter(SingleErrorResponse::class.java)
                    val singleErrorResponse = try {
                        singleErrorAdapter.fromJson(responseString)!!
                    } catch (e: Exception) {
                        null
                    }

                    val jsonApiErrorAdapter =
                        moshiAdapter.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiErrorMessage = try {
                        jsonApiErrorAdapter.fromJson(responseString)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    val failureMessage =
                        defaultErrorResponse?.message ?: (dynamicErrorMessage
                            ?: (singleErrorResponse?.let { errorResponse ->
                                errorResponse.error
                            } ?: (jsonApiErrorMessage
                                ?: "Internal Server Error")))

                    Result.Failure(failureMessage, response.code())
                }
            } catch (exception: Exception) {
                when (exception) {
                    is UnknownHostException -> Result.Failure(
                        "Failed to connect to server",
                        101
                    )

                    is SocketTimeoutException -> Result.Failure("Timeout", 500)
                    is CancellationException -> Result.Failure("", 204)
                    else -> {
                        if (exception is ProtocolException) Result.Failure(
                            "No data found",
                            204
                        ) else Result.Failure("No data found", 500)
                    }
                }
            }

            // Posting to the lateinit property assumes updateRemarkUpdateLiveDataStatus was called
            // earlier; otherwise accessing it throws inside the coroutine.
            remarkUpdateLiveData.postValue(Event(
                when (apiResult) {
                    is Result.Failure<Any> -> ResultState.Failure(
                        apiResult.errorMessage,
                        apiResult.code
                    )

                    is Result.Success<*> -> {
                        ResultState.Success(
                            (apiResult.body as ServerResponse<*>).data
                        )
                    }
                }
            ))

        }
    }

    //endregion

    //endregion
    fun updateRemarkUpdateLiveDataStatus(): LiveData<Event<ResultState>> {
        // The backing LiveData is created lazily on first call, so this getter must run before
        // updateRemarkOnOrderPayment posts to it.
        if (!::remarkUpdateLiveData.isInitialized)
            remarkUpdateLiveData = MutableLiveData()
        return remarkUpdateLiveData
    }

}
