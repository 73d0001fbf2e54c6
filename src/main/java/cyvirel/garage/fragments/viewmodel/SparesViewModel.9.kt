package cyvirel.garage.fragments.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.request.spares.CreatePartRequest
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
 * Each operation exposes its own LiveData, created lazily by its status getter. The matching
 * action posts into that field, so the getter must be called before the action, or the lateinit
 * access throws.
 */
class SparesViewModel: BaseViewModel() {

    private lateinit var carBrandsLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var createPartLiveData: MutableLiveData<Event<ResultState>>
    private lateinit var deletePartLiveData: MutableLiveData<Event<ResultState>>

    fun getCreatePartStatus(): LiveData<Event<ResultState>> {
        if (!::createPartLiveData.isInitialized) {
            createPartLiveData = MutableLiveData()
        }
        return createPartLiveData
    }

    /**
     * Sends the request and posts exactly one ResultState. Transport and HTTP errors become
     * Failure values rather than escaping the coroutine.
     */
    fun createPart(createPartRequest: CreatePartRequest) {
        launch {
            val deferred = apiRepo.createPart(createPartRequest)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ServerResponse<*>) {
                        // a successful response whose status is false still counts as a failure
                        if (body.status) Result.Success(response.body(), response.code())
                        else Result.Failure("", 2)
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body can be read only once, so it is read into a string here and
                    // that string is reused by all four parses below.
                    val res = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val convertedObject: DefaultErrorResponse? = try {
                        // With no error body, an empty object is parsed, so no message is found
                        // and the generic fallback applies.
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(res ?: "{}")
                    } catch (e: Exception) {
                        null
                    }
                    val convertedDynamicObject: DynamicErrorResponse? = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(res)
                    } catch (e: Exception) {
                        null
                    }
                    val convertedSingleObject: SingleErrorResponse? = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(res)
                    } catch (e: Exception) {
                        null
                    }
                    val convertedJsonApiMessage: String? = try {
                        // An empty error list makes get(0) throw. The catch turns that into null.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(res)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The first non-null source wins, in this order: the plain message, then all
                    // dynamic field errors, then the single error, then the first JSON:API
                    // message. For example, {"errors":{"name":["required"],"price":["invalid"]}}
                    // yields "required, invalid".
                    val message: String? = convertedObject?.message ?:
                    convertedDynamicObject?.errors?.values?.flatMap { it }?.joinToString(
                        separator = ", " ) ?: convertedSingleObject?.error ?: convertedJsonApiMessage

                    // The HTTP status code is kept as the failure code, even when the message
                    // falls back to the generic text.
                    Result.Failure(
                        errorMessage = message ?: "Internal Server Error",
                        code = response.code()
                    )
                }

            } catch (e: UnknownHostException) {
                // These codes are assigned on the client and do not come from the server.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                // cancelled request: no error message
                Result.Failure("", 204)
            } catch (ex: Exception) {
                // A ProtocolException shares the "No data found" text with other errors but uses
                // 204 instead of 500.
                if (ex is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            // The Success payload is the data field of the ServerResponse, not the whole body.
            val data: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(
                    result.errorMessage,
                    result.code
                )
                is Result.Success -> {
                    val data = (result.body as ServerResponse<*>)
                    ResultState.Success(data = data.data)
                }
            }
            // postValue allows posting from a background thread. If several values are posted
            // before the main thread runs, only the last one is delivered.
            createPartLiveData.postValue(Event(data))
        }
    }


    fun getDeletePartStatus(): LiveData<Event<ResultState>> {
        if (!::deletePartLiveData.isInitialized) {
            deletePartLiveData = MutableLiveData()
        }
        return deletePartLiveData
    }

    /**
     * Uses the same response-to-ResultState mapping as createPart, with the result posted to
     * deletePartLiveData.
     */
    fun deletePart(uuid: String) {
        launch {
            val deferred = apiRepo.deletePart(uuid)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ServerResponse<*>) {
                        // a successful response whose status is false still counts as a failure
                        if (body.status) Result.Success(response.body(), response.code())
                        else Result.Failure("", 2)
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body can be read only once, so it is read into a string here and
                    // that string is reused by every parse below.
                    val res = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val convertedObject: DefaultErrorResponse? = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(res ?: "{}")
                    } catch (e: Exception) {
                        null
                    }
                    val convertedDynamicObject: DynamicErrorResponse? = try {
                        moshi.adapter(DynamicErrorResponse::class.java).fromJson(res)
                    } catch (e: Exception) {
                        null
                    }
                    val convertedSingleObject: SingleErrorResponse? = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(res)
                    } catch (e: Exception) {
                        null
                    }
                    val convertedJsonApiMessage: String? = try {
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(res)?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The precedence is the same as in createPart: plain message, joined dynamic
                    // errors, single error, then the first JSON:API message.
                    val message: String? = convertedObject?.message ?:
                    convertedDynamicObject?.errors?.values?.flatMap { it }?.joinToString(
                        separator = ", ") ?: convertedSingleObject?.error ?: convertedJsonApiMessage

                    Result.Failure(
                        errorMessage = message ?: "Internal Server Error",
                        code = response.code()
                    )
                }

            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (ex: CancellationException) {
                // cancelled request: no error message
                Result.Failure("", 204)
            } catch (ex: Exception) {
                if (ex is ProtocolException)
                    Result.Failure("No data found", 204)
                else
                    Result.Failure("No data found", 500)
            }
            val data: ResultState = when (result) {
                is Result.Failure -> ResultState.Failure(
                    result.errorMessage,
                    result.code
                )
                is Result.Success -> {
                    val data = (result.body as ServerResponse<*>)
                    ResultState.Success(data = data.data)
                }
            }
            deletePartLiveData.postValue(Event(data))
        }
    }


    fun getCarBrandsStatus(): LiveData<Event<ResultState>> {
        if (!::carBrandsLiveData.isInitialized) {
            carBrandsLiveData = MutableLiveData()
        }
        return carBrandsLiveData
    }


}
