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
import okhttp3.ResponseBody

class OrderViewModel :
    BaseViewModel() {

    /**
     * Shared by both downloads, so an observer cannot tell which bill a result belongs to. Created
     * by getDownloadBillStatus, which must run before either download posts, or the lateinit
     * access throws.
     */
    private lateinit var downloadBillLiveData: MutableLiveData<Event<ResultState>>


    /**
     * Downloads the garage bill and posts exactly one Success or Failure event. Exceptions from
     * the request become Failure codes rather than propagating.
     */
    fun downloadGarageBill(params: HashMap<String, Any>) {
        launch {

            val result = try {
                apiRepo.downloadGarageBill(params).await().let { response ->
                    when {
                        response.isSuccessful -> {
                            // A 2xx reply wrapping ServerResponse still fails when its status flag
                            // is false, with an empty message and code 2. Any other body type
                            // succeeds as is.
                            when (response.body() as Any?) {
                                is ServerResponse<*> -> {
                                    if ((response.body() as ServerResponse<*>).status) {
                                        Result.Success(response.body(), response.code() ?: -1)
                                    } else {

                                        Result.Failure("", 2)
                                    }
                                }
                                else -> {
                                    Result.Success(response.body(), response.code() ?: -1)
                                }
                            }
                        }
                        else -> {
                            // The error body stream can be read only once, so it is read into a
                            // string here and the same text is offered to each parser below.
                            val errorBody = response.errorBody()?.source()?.readUtf8()
                            val moshi = Moshi.Builder().build()

                            // Region Error Adapters
                            val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                            // Each parser is wrapped so a body in another shape gives null and the
                            // next format is tried. A null body is parsed as "{}" here.
                            val defaultErrorResponse =
                                try {
                                    defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message
                                } catch (e: Exception) {
                                    null
                                }


                            // errors:{email: ['email is incorrect']}
                            val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                            val dynamicErrorResponse =
                                try {
                                    // Every message of every field is joined, e.g.
                                    // {"errors":{"email":["a","b"],"phone":["c"]}} gives "a, b,
                                    // c".
                                    dynamicErrorAdapter.fromJson(errorBody)!!.errors.values.flatten()
                                        .joinToString(", ")
                                } catch (e: Exception) {
                                    null
                                }

                            // error: {errorObj}
                            val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                            val singleErrorResponse =
                                try {
                                    singleErrorAdapter.fromJson(errorBody)!!.error
                                } catch (e: Exception) {
                                    null
                                }
                            // EndRegion Error Adapters
                            // JSON API ERROR ADAPTER
                            val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                            val jsonApiErrorResponse =
                                try {
                                    // Only the first JSON API error is used. An empty list throws
                                    // and is caught as null.
                                    jsonApiErrorAdapter.fromJson(errorBody)?.errorList?.get(
                                        0
                                    )?.message
                                } catch (e: Exception) {
                                    null
                                }
                            // Priority is default message, field errors, single error, JSON API
                            // error, then the fixed fallback text.
                            val errorMessage: String = defaultErrorResponse
                                ?: dynamicErrorResponse ?: singleErrorResponse
                                ?: jsonApiErrorResponse ?: "Internal Server Error"
                            Result.Failure(errorMessage, response.code() ?: -1)
                        }
                    }
                }
            } catch (e: UnknownHostException) {
                // Catch order matters: these specific exceptions must come before Exception, which
                // would otherwise take them.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            }
            catch (e: CancellationException) {
                // Coroutine cancellation is caught too, so a cancelled download still posts a
                // Failure with an empty message and code 204 instead of rethrowing.
                Result.Failure("", 204)
            }
            catch (e: Exception) {
                if (e is ProtocolException) {
                    // ProtocolException maps to 204 and everything else to 500, both with the same
                    // message.
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // postValue may be called off the main thread. If both downloads post before the main
            // thread runs, only the later value is delivered.
            downloadBillLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success((result.body as ResponseBody?))
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    /**
     * Same handling as downloadGarageBill, posting to the same LiveData.
     */
    fun downloadProformaBill(params: HashMap<String, Any>) {
        launch {

            val result = try {
                apiRepo.downloadProformaBill(params).await().let { response ->
                    when {
                        response.isSuccessful -> {
                            when (response.body() as Any?) {
                                is ServerResponse<*> -> {
                                    if ((response.body() as ServerResponse<*>).status) {
                                        Result.Success(response.body(), response.code() ?: -1)
                                    } else {

                                        Result.Failure("", 2)
                                    }
                                }
                                else -> {
                                    Result.Success(response.body(), response.code() ?: -1)
                                }
                            }
                        }
                        else -> {
                            val errorBody = response.errorBody()?.source()?.readUtf8()
                            val moshi = Moshi.Builder().build()

                            // Region Error Adapters
                            val defaultErrorAdapter = moshi.adapter(DefaultErrorResponse::class.java)

                            val defaultErrorResponse =
                                try {
                                    defaultErrorAdapter.fromJson(errorBody ?: "{}")?.message
                                } catch (e: Exception) {
                                    null
                                }


                            // errors:{email: ['email is incorrect']}
                            val dynamicErrorAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                            val dynamicErrorResponse =
                                try {
                                    dynamicErrorAdapter.fromJson(errorBody)!!.errors.values.flatten()
                                        .joinToString(", ")
                                } catch (e: Exception) {
                                    null
                                }

                            // error: {errorObj}
                            val singleErrorAdapter = moshi.adapter(SingleErrorResponse::class.java)
                            val singleErrorResponse =
                                try {
                                    singleErrorAdapter.fromJson(errorBody)!!.error
                                } catch (e: Exception) {
                                    null
                                }
                            // EndRegion Error Adapters
                            // JSON API ERROR ADAPTER
                            val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                            val jsonApiErrorResponse =
                                try {
                                    jsonApiErrorAdapter.fromJson(errorBody)?.errorList?.get(
                                        0
                                    )?.message
                                } catch (e: Exception) {
                                    null
                                }
                            val errorMessage: String = defaultErrorResponse
                                ?: dynamicErrorResponse ?: singleErrorResponse
                                ?: jsonApiErrorResponse ?: "Internal Server Error"
                            Result.Failure(errorMessage, response.code() ?: -1)
                        }
                    }
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            }
            catch (e: CancellationException) {
                Result.Failure("", 204)
            }
            catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            downloadBillLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success((result.body as ResponseBody?))
                        is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                    }
                )
            )
        }
    }

    fun getDownloadBillStatus(): LiveData<Event<ResultState>> {
        // Created on the first request so the downloads have a target. Later calls return the same
        // instance.
        if (!(::downloadBillLiveData.isInitialized)) {
            downloadBillLiveData = MutableLiveData()
        }
        return downloadBillLiveData
    }


    /** Reset Order Status **/
    fun reset () {
        getOrderStatus().value = Event(ResultState.Reset)
    }
}
