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
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class OrderViewModel : BaseViewModel() {

    /**
     * Created only by getDownloadEstimateStatus(), so that getter must be called before
     * downloadEstimate(); otherwise postValue below reads an uninitialized lateinit property and
     * throws.
     */
    private lateinit var downloadEstimateLiveData: MutableLiveData<Event<ResultState>>
    fun downloadEstimate(params: HashMap<String, Any>) {
        launch {
            val deferred = apiRepo.downloadEstimate(params)
            val result: Result<Any> = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val responseObj = response.body()
                    if (responseObj is ServerResponse<*>) {
                        if (responseObj.status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // HTTP succeeded but the payload reports status false; this becomes a
                            // failure with an empty message and code 2.
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body can be read only once, so it is read here and the same string
                    // is fed to every parser below.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val errorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorResponse = try {
                        // A null body is parsed as "{}", which leaves message null, so the default
                        // text is used unless another parser succeeds.
                        errorAdapter.fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                    val errorResponse2 = try {
                        // Joins every message from every key, e.g. {"a":["x","y"],"b":["z"]} gives
                        // "x, y, z". Any parse failure or missing body ends in the catch and
                        // yields null.
                        errorAdapter2.fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter3 = moshi.adapter(SingleErrorResponse::class.java)
                    var errorResponse3: String? = null
                    errorResponse3 = try {
                        errorAdapter3.fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter4 = moshi.adapter(JsonApiErrorResponse::class.java)
                    var errorResponse4: String? = null
                    errorResponse4 = try {
                        // An empty errorList makes get(0) throw, which the catch turns into null.
                        errorAdapter4.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // The first parser that yields a message takes precedence
                    var error = "Internal Server Error"
                    // Each later assignment overwrites the earlier one, so this order sets the
                    // priority: DefaultErrorResponse, then DynamicErrorResponse, then
                    // SingleErrorResponse, then JsonApiErrorResponse. The fixed text remains only
                    // if all four return null.
                    if (errorResponse4 != null) {
                        error = errorResponse4
                    }
                    if (errorResponse3 != null) {
                        error = errorResponse3
                    }
                    if (errorResponse2 != null) {
                        error = errorResponse2
                    }
                    if (errorResponse != null) {
                        error = errorResponse
                    }

                    Result.Failure(error, response.code())
                }
            } catch (e: UnknownHostException) {
                // The specific network exceptions are caught before the general Exception, which
                // would otherwise absorb them.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // On the JVM, coroutine cancellation throws this type, so a cancelled request
                // still posts a failure with code 204.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // ProtocolException reports 204 and any other exception reports 500, both with the
                // same message.
                if (e is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // postValue is used because this may run off the main thread. A success body must be a
            // ResponseBody or null, and this cast sits outside the try.
            downloadEstimateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success(result.body as ResponseBody?)
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    }
                )
            )

        }
    }

    fun getDownloadSurveyorEstimateStatus(): LiveData<Event<ResultState>> {
        if (!::downloadSurveyorEstimateLiveData.isInitialized)
            downloadSurveyorEstimateLiveData = MutableLiveData()
        return downloadSurveyorEstimateLiveData
    }

    /**
     * Created only by getDownloadSurveyorEstimateStatus(), which must be called before
     * downloadSurveyorEstimate() posts to it.
     */
    private lateinit var downloadSurveyorEstimateLiveData: MutableLiveData<Event<ResultState>>
    fun downloadSurveyorEstimate(params: HashMap<String, Any>) {
        launch {
            // Apart from this repository call and the LiveData it posts to, the handling matches
            // downloadEstimate, including the error-parser priority and the failure codes.
            val deferred = apiRepo.downloadSurveyorBill(params)
            val result: Result<Any> = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val responseObj = response.body()
                    if (responseObj is ServerResponse<*>) {
                        if (responseObj.status) {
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
                    val errorAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val errorResponse = try {
                        errorAdapter.fromJson(errorBody ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter2 = moshi.adapter(DynamicErrorResponse::class.java)
                    val errorResponse2 = try {
                        errorAdapter2.fromJson(errorBody)!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter3 = moshi.adapter(SingleErrorResponse::class.java)
                    var errorResponse3: String? = null
                    errorResponse3 = try {
                        errorAdapter3.fromJson(errorBody)!!.error
                    } catch (e: Exception) {
                        null
                    }
                    val errorAdapter4 = moshi.adapter(JsonApiErrorResponse::class.java)
                    var errorResponse4: String? = null
                    errorResponse4 = try {
                        errorAdapter4.fromJson(errorBody)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // The first parser that yields a message takes precedence
                    var error = "Internal Server Error"
                    if (errorResponse4 != null) {
                        error = errorResponse4
                    }
                    if (errorResponse3 != null) {
                        error = errorResponse3
                    }
                    if (errorResponse2 != null) {
                        error = errorResponse2
                    }
                    if (errorResponse != null) {
                        error = errorResponse
                    }

                    Result.Failure(error, response.code())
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

            downloadSurveyorEstimateLiveData.postValue(
                Event(
                    when (result) {
                        is Result.Success -> ResultState.Success(result.body as ResponseBody?)
                        is Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    }
                )
            )

        }
    }

    fun getDownloadEstimateStatus(): LiveData<Event<ResultState>> {
        if (!::downloadEstimateLiveData.isInitialized)
            downloadEstimateLiveData = MutableLiveData()
        return downloadEstimateLiveData
    }

}
