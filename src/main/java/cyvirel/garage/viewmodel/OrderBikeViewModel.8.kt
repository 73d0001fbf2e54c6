package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.SaveEstimateRequest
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

/**
 * Holds one result stream per order-bike call. Each stream is created lazily by its accessor, and
 * each result is posted wrapped in an Event.
 */
class OrderBikeViewModel: BaseViewModelBike() {

    private lateinit var orderInvoiceGenerateLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var paymentDataLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var updateOrderPaymentLiveData: MutableLiveData<Event<ResultState>>

    fun generateIvoiceOrderEstimate(params: SaveEstimateRequest) {
        launch {
            val result = try {
                apiRepo.generateIvoiceOrderEstimate(params).await().run {
                    if (isSuccessful) {
                        if (body() is ServerResponse<*>) {
                            // A response with HTTP success but a false status becomes a Failure
                            // with an empty message and code 2, whatever the HTTP code was.
                            if ((body() as ServerResponse<*>).status)
                                Result.Success(body(), code())
                            else
                                Result.Failure("", 2)
                        }else
                            Result.Success(body(), code())
                    } else {
                        // This is a plain let, not ?.let, so the block runs even with no error
                        // body. Only the first parse falls back to "{}"; any exception from the
                        // others is swallowed and leaves their message null.
                        errorBody()?.source()?.readUtf8().let { jsonStr ->
                            val moshi = Moshi.Builder().build()
                            //Default
                            val errorMessage1 = try {
                                moshi.adapter(DefaultErrorResponse::class.java)
                                    .fromJson(jsonStr ?: "{}")?.message
                            } catch (e: Exception) {
                                null
                            }
                            //Dynamic
                            var errorMessage2: String? = null
                            try {
                                moshi.adapter(DynamicErrorResponse::class.java).fromJson(jsonStr)?.let {
                                    // Joins every message from every key. For example,
                                    // {"phone":["required","invalid"],"name":["too short"]} gives
                                    // "required, invalid, too short".
                                    errorMessage2 = it.errors?.values?.flatten()?.joinToString(", ")
                                }
                            } catch (e: Exception) {
                            }
                            ///Single
                            var errorMessage3: String? = null
                            try {
                                moshi.adapter(SingleErrorResponse::class.java).fromJson(jsonStr)?.let {
                                    errorMessage3 = it.error
                                }
                            } catch (e: Exception) {
                            }
                            //Json
                            var errorMessage4: String? = null
                            try {
                                moshi.adapter(JsonApiErrorResponse::class.java).fromJson(jsonStr)?.let {
                                    // An empty errorList throws inside get(0). The exception is
                                    // caught here, so errorMessage4 stays null.
                                    errorMessage4 = it.errorList?.get(0)?.message
                                }
                            } catch (e: Exception) {
                            }

                            // First parsed error format wins
                            val logicalErrorMsg =
                                errorMessage1 ?: errorMessage2
                                ?: errorMessage3 ?: errorMessage4 ?: "Internal Server Error"
                            // The HTTP status code is passed through with the chosen message. The
                            // message falls back to "Internal Server Error" when no format yields
                            // one.
                            Result.Failure(logicalErrorMsg, code())
                        }
                    }
                }
            }catch (e: UnknownHostException) {
                // Transport failures map to these fixed codes, not to an HTTP status.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // A cancelled request is posted as a Failure with an empty message and code 204
                // rather than rethrown.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // ProtocolException is reported with code 204, and any other exception with code
                // 500. Both use the same message.
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            // orderInvoiceGenerateLiveData is lateinit, so orderInvoiceGenerateStatus() must be
            // called before this post runs, or the post throws
            // UninitializedPropertyAccessException.
            orderInvoiceGenerateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                        is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                    }
                )
            )
        }
    }


    /**
     * Creates the stream on first call and returns the same instance afterwards, so observers
     * share one LiveData.
     */
    fun orderInvoiceGenerateStatus(): LiveData<Event<ResultState>> {
        if (!::orderInvoiceGenerateLiveData.isInitialized)
            orderInvoiceGenerateLiveData = MutableLiveData()

        return orderInvoiceGenerateLiveData
    }

    /**
     * This is suspend rather than launching its own coroutine, so the caller provides the scope.
     * The result goes to the stream returned by getPaymentLiveData().
     */
    suspend fun getPaymentData(ordrID: String) {
        val result = try {
            apiRepo.getPaymentData(ordrID).await().run {
                if (isSuccessful) {
                    if (body() is ServerResponse<*>) {
                        if ((body() as ServerResponse<*>).status)
                            Result.Success(body(), code())
                        else
                            Result.Failure("", 2)
                    }else
                        Result.Success(body(), code())
                } else {
                    // Same error-body parsing as in generateIvoiceOrderEstimate. The first
                    // non-null message, in the order default, dynamic, single, JSON API, is used.
                    errorBody()?.source()?.readUtf8().let { jsonStr ->
                        val moshi = Moshi.Builder().build()
                        //Default
                        val errorMessage1 = try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                .fromJson(jsonStr ?: "{}")?.message
                        } catch (e: Exception) {
                            null
                        }
                        //Dynamic
                        var errorMessage2: String? = null
                        try {
                            moshi.adapter(DynamicErrorResponse::class.java).fromJson(jsonStr)?.let {
                                errorMessage2 = it.errors?.values?.flatten()?.joinToString(", ")
                            }
                        } catch (e: Exception) {
                        }
                        ///Single
                        var errorMessage3: String? = null
                        try {
                            moshi.adapter(SingleErrorResponse::class.java).fromJson(jsonStr)?.let {
                                errorMessage3 = it.error
                            }
                        } catch (e: Exception) {
                        }
                        //Json
                        var errorMessage4: String? = null
                        try {
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(jsonStr)?.let {
                                errorMessage4 = it.errorList?.get(0)?.message
                            }
                        } catch (e: Exception) {
                        }

                        // First parsed error format wins
                        val logicalErrorMsg =
                            errorMessage1 ?: errorMessage2
                            ?: errorMessage3 ?: errorMessage4 ?: "Internal Server Error"
                        Result.Failure(logicalErrorMsg, code())
                    }
                }
            }
        }catch (e: UnknownHostException) {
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
        // paymentDataLiveData is created only by getPaymentLiveData(), which must be called before
        // this post runs.
        paymentDataLiveData.postValue(
            Event(
                when (result) {
                    is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    is Result.Success -> ResultState.Success((result.body as ServerResponse<*>).data)
                }
            )
        )
    }


    fun getPaymentLiveData(): LiveData<Event<ResultState>> {
        if (!::paymentDataLiveData.isInitialized)
            paymentDataLiveData = MutableLiveData()

        return paymentDataLiveData
    }

    /**
     * Creates updateOrderPaymentLiveData on first call and returns the same instance afterwards.
     */
    fun updateOrderPaymentStatus(): LiveData<Event<ResultState>> {
        if (!::updateOrderPaymentLiveData.isInitialized)
            updateOrderPaymentLiveData = MutableLiveData()

        return updateOrderPaymentLiveData
    }

}
