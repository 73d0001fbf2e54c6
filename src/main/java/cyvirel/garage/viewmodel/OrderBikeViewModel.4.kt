package cyvirel.garage.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import cyvirel.garage.api.response.PostInventoryResponse
import cyvirel.garage.api.response.bikes.InventoryResponseModel
import cyvirel.garage.network.BaseViewModelBike
import cyvirel.garage.network.Result
import cyvirel.garage.network.ServerResponse
import cyvirel.garage.network.error.DefaultErrorResponse
import cyvirel.garage.network.error.DynamicErrorResponse
import cyvirel.garage.network.error.JsonApiErrorResponse
import cyvirel.garage.network.error.SingleErrorResponse
import cyvirel.garage.state.ResultState
import cyvirel.garage.utils.Event
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import java.net.ProtocolException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * Loads and saves a bike order's inventory. Each result is wrapped in an Event and posted to its
 * own LiveData.
 */
class OrderBikeViewModel : BaseViewModelBike() {

    private lateinit var inventoryLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var inventorySave: MutableLiveData<Event<ResultState>>
    fun getInventoryDetail(orderId: String) {
        launch {
            val result = try {
                var res = getApiRepo().getInventoryDetail(orderId).await()
                if (res.isSuccessful) {
                    if (res.body() is ServerResponse<*>) {
                        val data = res.body() as ServerResponse<InventoryResponseModel>
                        // A successful HTTP response whose status flag is false is still a
                        // failure, reported with an empty message and code 2.
                        if (data.status)
                            Result.Success(res.body(), res.code())
                        else
                            Result.Failure("", 2)
                    } else {
                        Result.Success(res.body(), res.code())
                    }
                } else {

                    // The error body can only be read once, so it is read into a string here and
                    // that string is reused by all four parsers.
                    val responseString = res.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Parse using DefaultErrorResponse
                    var errorMessage: String? = null
                    val adapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    // Each parse is guarded on its own so that a body shaped for another model
                    // falls through to the next parser instead of failing the call.
                    try {
                        // A missing error body is parsed as "{}", so this step finds no message
                        // and the next parsers still run.
                        val errorResponse = adapter.fromJson(responseString ?: "{}")
                        errorMessage = errorResponse?.message
                    } catch (e: Exception) {
                        // Parsing failed for the first model
                    }

                    // Parse using DynamicErrorResponse
                    var dynamicErrorMessage: String? = null
                    val secondAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        val errorResponse = secondAdapter.fromJson(responseString)
                        dynamicErrorMessage = errorResponse?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        // Parsing failed for the second model
                    }

                    var singleErrorMessage: String? = null
                    val thiredAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        val errorResponse = thiredAdapter.fromJson(responseString)
                        singleErrorMessage = errorResponse?.error
                    } catch (e: Exception) {
                        // Parsing failed for the third model
                    }
                    var code: String? = null
                    val codeAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        val errorResponse = codeAdapter.fromJson(responseString)
                        // Only the first error's message is used. An empty errorList makes get(0)
                        // throw, which is caught below and leaves code null.
                        code = errorResponse?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        // Parsing failed for the fourth model
                    }
                    // The first non-null message wins, in the order tried above. For example, if
                    // only the DynamicErrorResponse errors map parses, holding ["a","b"] and
                    // ["c"], the message is "a, b, c".
                    val finalErrorMessage =
                        errorMessage ?: dynamicErrorMessage ?: singleErrorMessage ?: code
                    ?: "Internal Server Error"
                    Result.Failure(finalErrorMessage, res.code())
                }
            } catch (ex: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                Result.Failure("", 204)
            } catch (ex: Exception) {
                if (ex is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            // inventoryLiveData is lateinit and only created in getInventoryLiveData(), so that
            // getter must run before this result is posted. postValue lets the result be delivered
            // from whatever thread the coroutine ends on.
            inventoryLiveData.postValue(Event(if (result is Result.Failure) ResultState.Failure(result.errorMessage,result.code)
            else ResultState.Success(
                ((result as Result.Success<*>).body as ServerResponse<*>).data
            )))
        }
    }

    /**
     * Creates the LiveData on first access. Observers and getInventoryDetail share this one
     * instance.
     */
    fun getInventoryLiveData(): LiveData<Event<ResultState>> {
        if (!::inventoryLiveData.isInitialized)
            inventoryLiveData = MutableLiveData()

        return inventoryLiveData
    }

    /**
     * Creates the LiveData on first access. postInventory posts to this same instance.
     */
    fun getInventorySave(): LiveData<Event<ResultState>> {
        if (!::inventorySave.isInitialized)
            inventorySave = MutableLiveData()

        return inventorySave
    }

    /**
     * Uses the same success, error-parsing and exception mapping as getInventoryDetail. The result
     * goes to inventorySave.
     */
    fun postInventory(params: HashMap<String, RequestBody>) {
        launch {
            val result = try {
                var res = getApiRepo().postInventory(params).await()
                if (res.isSuccessful) {
                    if (res.body() is ServerResponse<*>) {
                        val data = res.body() as ServerResponse<PostInventoryResponse>
                        if (data.status)
                            Result.Success(res.body(), res.code())
                        else
                            Result.Failure("", 2)
                    } else {
                        Result.Success(res.body(), res.code())
                    }
                } else {

                    val responseString = res.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()

                    // Parse using DefaultErrorResponse
                    var errorMessage: String? = null
                    val adapter: JsonAdapter<DefaultErrorResponse> =
                        moshi.adapter(DefaultErrorResponse::class.java)
                    try {
                        val errorResponse = adapter.fromJson(responseString ?: "{}")
                        errorMessage = errorResponse?.message
                    } catch (e: Exception) {
                        // Parsing failed for the first model
                    }

                    // Parse using DynamicErrorResponse
                    var dynamicErrorMessage: String? = null
                    val secondAdapter: JsonAdapter<DynamicErrorResponse> =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        val errorResponse = secondAdapter.fromJson(responseString)
                        dynamicErrorMessage = errorResponse?.errors?.values?.flatten()
                            ?.joinToString(", ")
                    } catch (e: Exception) {
                        // Parsing failed for the second model
                    }

                    var singleErrorMessage: String? = null
                    val thiredAdapter: JsonAdapter<SingleErrorResponse> =
                        moshi.adapter(SingleErrorResponse::class.java)
                    try {
                        val errorResponse = thiredAdapter.fromJson(responseString)
                        singleErrorMessage = errorResponse?.error
                    } catch (e: Exception) {
                        // Parsing failed for the third model
                    }
                    var code: String? = null
                    val codeAdapter: JsonAdapter<JsonApiErrorResponse> =
                        moshi.adapter(JsonApiErrorResponse::class.java)
                    try {
                        val errorResponse = codeAdapter.fromJson(responseString)
                        code = errorResponse?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        // Parsing failed for the fourth model
                    }
                    val finalErrorMessage =
                        errorMessage ?: dynamicErrorMessage ?: singleErrorMessage ?: code
                    ?: "Internal Server Error"
                    Result.Failure(finalErrorMessage, res.code())
                }
            } catch (ex: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (ex: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                Result.Failure("", 204)
            } catch (ex: Exception) {
                if (ex is ProtocolException) {
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }

            inventorySave.postValue(Event(if (result is Result.Failure) ResultState.Failure(result.errorMessage,result.code)  else ResultState.Success(
                ((result as Result.Success<*>).body as ServerResponse<*>).data
            )))
        }
    }

}
