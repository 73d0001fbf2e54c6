package cyvirel.garage.viewmodel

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
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

// This file shows part of the OrderViewModel class: the two actions that download surveyor and
// commission bills through the API and post the outcome to live data.
// Members used here but declared in other parts:
//   private val downloadBillLiveData: MutableLiveData
//   private val downloadSurveyorBillLiveData: MutableLiveData
class OrderViewModel : BaseViewModel() {

     fun downloadSurveyorBill(params: HashMap<String, Any>){
        launch {
            val deferred = apiRepo.downloadSurveyorBill(params)
            val downloadBillResult: Result<ResponseBody?> = try {
                val downloadBillResponse = deferred.await()
                if (downloadBillResponse.isSuccessful) {
                    // Widening the body to Any? lets the ServerResponse check compile. A
                    // ServerResponse with status false becomes a Failure with an empty message and
                    // code 2, even on an HTTP success.
                    if ((downloadBillResponse.body() as Any?) is ServerResponse<*>) {
                        if ((downloadBillResponse.body() as ServerResponse<*>).status) {
                            Result.Success(downloadBillResponse.body(), downloadBillResponse.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(downloadBillResponse.body(), downloadBillResponse.code())
                    }
                } else {
                    // Try each known error body format in turn; the first message found wins
                    val errorJson = downloadBillResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        // Only this format falls back to "{}" when there is no error body. The
                        // later formats receive the raw value, and any exception they raise is
                        // caught as null.
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorJson ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        // The !! turns a null parse into an exception, so the catch yields null
                        // and the chain moves on. Messages under every key are joined, e.g.
                        // {"errors":{"a":["x"],"b":["y","z"]}} gives "x, y, z". An empty map gives
                        // "", which is non-null and stops the chain.
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorJson)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorJson)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        // get(0) on an empty list throws, and the catch turns that into null.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorJson)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // Order matters: the first non-null message wins, and the fixed text is used
                    // only when all four formats yield nothing.
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error"
                    Result.Failure(errorMessage, downloadBillResponse.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                // The specific handlers above must stay ahead of this general catch. A
                // ProtocolException maps to 204, and anything else maps to 500.
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            val resultFound = when (downloadBillResult) {
                is Result.Success -> ResultState.Success(downloadBillResult.body)
                is Result.Failure -> ResultState.Failure(downloadBillResult.errorMessage, downloadBillResult.code)
            }
            // postValue can be called from any thread, and the value is delivered on the main
            // thread.
            downloadSurveyorBillLiveData.postValue(Event(resultFound))
        }
    }

    /**
     * This mirrors downloadSurveyorBill step for step, but calls the commission endpoint and posts
     * to downloadBillLiveData.
     */
    fun downloadCommissionBill(params: HashMap<String, Any>){
        launch {
            val deferred = apiRepo.downloadCommissionBill(params)
            val downloadBillResult: Result<ResponseBody?> = try {
                val downloadBillResponse = deferred.await()
                if (downloadBillResponse.isSuccessful) {
                    if ((downloadBillResponse.body() as Any?) is ServerResponse<*>) {
                        if ((downloadBillResponse.body() as ServerResponse<*>).status) {
                            Result.Success(downloadBillResponse.body(), downloadBillResponse.code())
                        } else {
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(downloadBillResponse.body(), downloadBillResponse.code())
                    }
                } else {
                    // Try each known error body format in turn; the first message found wins
                    val errorJson = downloadBillResponse.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorJson ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(errorJson)!!
                            .errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleMessage = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(errorJson)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiMessage = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorJson)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorMessage = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                        ?: "Internal Server Error"
                    Result.Failure(errorMessage, downloadBillResponse.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Coroutine cancellation is caught here too and posted as a Failure with code 204.
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            val resultFound = when (downloadBillResult) {
                is Result.Success -> ResultState.Success(downloadBillResult.body)
                is Result.Failure -> ResultState.Failure(downloadBillResult.errorMessage, downloadBillResult.code)
            }
            downloadBillLiveData.postValue(Event(resultFound))
        }
    }
}
