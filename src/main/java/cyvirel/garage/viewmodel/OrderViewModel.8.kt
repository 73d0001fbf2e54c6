package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.response.PaymentDataModel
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

/**
 * getPaymentData posts here, so getPaymentLiveData() must be called before it; otherwise this
 * lateinit property is unset when postValue runs.
 */
private lateinit var paymentDataLiveData:MutableLiveData<Event<ResultState>>

/**
 * Runs in the caller's coroutine, unlike updatePaymentData, which launches its own. Every outcome,
 * including network exceptions, ends as one Event posted to paymentDataLiveData.
 */
suspend fun getPaymentData(ordrID: String) {
        val deferred = apiRepo.getPaymentData(ordrID)
        var result: Result<Any?>
        try {
            val response = deferred.await()
            result = if (response.isSuccessful) {
                // HTTP success alone is not enough: a ServerResponse with status false becomes a
                // failure with an empty message and code 2.
                if (response.body() is ServerResponse<*> && !(response.body() as ServerResponse<*>).status) {
                    Result.Failure("", 2)
                } else {
                    Result.Success(response.body(), response.code())
                }
            } else {
                // The error body is read once here and the same text is given to every parser
                // below. It is null when there is no error body.
                val str = response.errorBody()?.source()?.readUtf8()
                var msg: String? = null
                // Each parse sits in its own try so a body that matches one format but not another
                // still yields a message.
                val moshi = Moshi.Builder().build()

                // Try each known error body format; the first message found wins
                try {
                    msg = moshi.adapter(DefaultErrorResponse::class.java).fromJson(str ?: "{}")?.message
                } catch (e: Exception) {

                }
                // DynamicErrorResponse messages from all keys are joined in one string, e.g.
                // {"a":["x","y"],"b":["z"]} gives "x, y, z".
                var str2: String? = null
                try {
                    val dynamicErrorResponse =
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(str)!!
                    str2 = dynamicErrorResponse.errors.values.flatten().joinToString(", ")
                } catch (e: Exception) {
                }
                var errorResponse: String? = null
                try {
                    val singleErrorResponse =
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(str)!!
                    errorResponse = singleErrorResponse.error
                } catch (e: java.lang.Exception) {
                }
                var str4: String? = null
                try {
                    str4 = moshi.adapter(JsonApiErrorResponse::class.java).fromJson(
                        str
                    )?.errorList?.get(
                        0
                    )?.message
                } catch (e: java.lang.Exception) {
                }
                // Precedence is DefaultErrorResponse.message, then the joined dynamic errors, then
                // SingleErrorResponse.error, then the first JsonApi error, then "Internal Server
                // Error".
                if (msg == null) {
                    msg = str2
                }
                if (msg != null) {
                    errorResponse = msg
                }
                if (errorResponse == null) {
                    errorResponse = str4 ?: "Internal Server Error"
                }
                Result.Failure(errorResponse, response.code())
            }
        } catch (e: UnknownHostException) {
            // 101 stands for a host that cannot be resolved, so observers can tell it apart from
            // HTTP codes.
            result = Result.Failure("Failed to connect to server", 101)
        } catch (e: SocketTimeoutException) {
            result = Result.Failure("Timeout", 500)
        } catch (e: CancellationException) {
            // Cancellation is posted as a failure with code 204 and an empty message instead of
            // being rethrown.
            result = Result.Failure("", 204)
        } catch (e: Exception) {
            // ProtocolException maps to 204; any other exception maps to 500, both with "No data
            // found".
            result = if (e is ProtocolException) {
                Result.Failure("No data found", 204)
            } else {
                Result.Failure("No data found", 500)
            }
        }

    paymentDataLiveData.postValue(
        Event(
            when (result) {
                is Result.Success -> {
                    // Only the data field of the ServerResponse is posted, unlike
                    // updatePaymentData, which posts the whole body.
                    ResultState.Success((result.body as ServerResponse<PaymentDataModel>).data)
                }
                is Result.Failure -> {
                    ResultState.Failure(result.errorMessage, result.code)
                }
            }
        )
    )
     }


    /**
     * updatePaymentData posts here, so updatePaymentLiveData() must be called first to initialise
     * it.
     */
    private lateinit var paymentLiveData:MutableLiveData<Event<ResultState>>

    /**
     * Same request, error parsing and code mapping as getPaymentData, but run inside launch.
     */
    fun updatePaymentData(params:HashMap<String, String>) {

        launch {
            val deferred = apiRepo.updatePaymentData(params)
            var result: Result<Any?>
            try {
                val response = deferred.await()
                result = if (response.isSuccessful) {
                        if (response.body() is ServerResponse<*> && !(response.body() as ServerResponse<*>).status) {
                            Result.Failure("", 2)
                        } else {
                            Result.Success(response.body(), response.code())
                        }
                    } else {
                        val str = response.errorBody()?.source()?.readUtf8()
                        var msg: String? = null
                        val moshi = Moshi.Builder().build()

                        // Try each known error body format; the first message found wins
                        try {
                            msg = moshi.adapter(DefaultErrorResponse::class.java).fromJson(str ?: "{}")?.message
                        } catch (e: Exception) {

                        }
                        var str2: String? = null
                        try {
                            val dynamicErrorResponse =
                                moshi.adapter(DynamicErrorResponse::class.java).fromJson(str)!!
                            str2 = dynamicErrorResponse.errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                        }
                        var errorResponse: String? = null
                        try {
                            val singleErrorResponse =
                                moshi.adapter(SingleErrorResponse::class.java).fromJson(str)!!
                            errorResponse = singleErrorResponse.error
                        } catch (e: java.lang.Exception) {
                        }
                        var str4: String? = null
                        try {
                            str4 = moshi.adapter(JsonApiErrorResponse::class.java).fromJson(
                                str
                            )?.errorList?.get(
                                0
                            )?.message
                        } catch (e: java.lang.Exception) {
                        }
                        if (msg == null) {
                            msg = str2
                        }
                        if (msg != null) {
                            errorResponse = msg
                        }
                        if (errorResponse == null) {
                            errorResponse = str4 ?: "Internal Server Error"
                        }
                        Result.Failure(errorResponse, response.code())
                    }

            } catch (e: UnknownHostException) {
                result = Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                result = Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                result = Result.Failure("", 204)
            } catch (e: Exception) {
                result = if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            paymentLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> {
                            ResultState.Success(result.body)
                        }
                        is Result.Failure -> {
                            ResultState.Failure(result.errorMessage, result.code)
                        }
                    }
                )
            )
        }
        }




    fun getPaymentLiveData(): LiveData<Event<ResultState>> {

        // Created on first access so the result of later requests is posted to the instance
        // observers already hold.
        if (!this::paymentDataLiveData.isInitialized) {
            paymentDataLiveData = MutableLiveData()
        }
        return paymentDataLiveData
    }

    fun updatePaymentLiveData(): LiveData<Event<ResultState>> {

        if (!this::paymentLiveData.isInitialized) {
            paymentLiveData = MutableLiveData()
        }
        return paymentLiveData
    }

}
