/*
 * Fetches a workshop's driver list and assigns a driver through the API repository, publishing
 * each outcome as an Event wrapping a ResultState on LiveData. Both request methods follow the
 * same path: launch a coroutine, await the repository's deferred response, map it or any thrown
 * exception to a Result, then convert that to a ResultState and post it. The two LiveData fields
 * are lateinit and are created only by their status getters. Each getter must therefore run before
 * its request method; otherwise postValue touches an uninitialized property and throws
 * UninitializedPropertyAccessException.
 */
package cyvirel.garage.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.APIRepository
import cyvirel.garage.api.request.AssignDriverRequest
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

class DriverViewModel(
        app: Application,
        apiRepo: APIRepository
) : BaseViewModel(app, apiRepo) {

    /**
     * Created on first call to getDriverListStatus. Each getDriverList call posts exactly one
     * Event here, either success or failure.
     */
    private lateinit var driverListLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Created on first call to getAssignDriverStatus and written only by assignDriver.
     */
    private lateinit var assignDriverLiveData: MutableLiveData<Event<ResultState>>

    /**
     * Converts transport errors, HTTP errors and a false ServerResponse.status into failures
     * instead of throwing, so observers see every outcome on the same LiveData.
     */
    fun getDriverList(workshopId: String) {
        launch {
            val deferred = apiRepo.getDriverList(workshopId)
            val result = try {
                val response = deferred.await()
                when {
                    response.isSuccessful -> {
                        // An HTTP success can still be a failure: a ServerResponse body with
                        // status false becomes Failure with an empty message and code 2.
                        if (response.body() is ServerResponse<*>) {
                            val serverResponse = response.body() as ServerResponse<*>
                            when {
                                serverResponse.status -> Result.Success(response.body(), response.code())
                                else -> Result.Failure("", 2)
                            }
                        } else {
                            // Bodies that are not ServerResponse pass through unchanged with the
                            // HTTP code.
                            Result.Success(
                                    response.body(),
                                    response.code()
                            )
                        }
                    }
                    else -> {
                        // Reading the source consumes the error body, so it is read once and
                        // shared by all four parsers below. It is null when the response has no
                        // error body.
                        val errorValue = response.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        // Each error format is tried on its own; a parse failure just yields null
                        val parsedError = try {
                            // Uses an empty JSON object when there is no error body, so this
                            // parser runs instead of throwing.
                            moshi.adapter(DefaultErrorResponse::class.java)
                                    .fromJson(errorValue ?: "{}")
                                    ?.message
                        } catch (e: Exception) {
                            null
                        }

                        // A null or malformed body, or a null parse result hitting !!, throws and
                        // is caught as null. For example, errors
                        // {"name":["required"],"phone":["invalid"]} yields "required, invalid".
                        val parsedDynamicError = try {
                            moshi.adapter(DynamicErrorResponse::class.java)
                                    .fromJson(errorValue)!!
                                    .errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val parsedDynamicErrorSingle = try {
                            moshi.adapter(SingleErrorResponse::class.java)
                                    .fromJson(errorValue)!!
                                    .error
                        } catch (e: Exception) {
                            null
                        }

                        // An empty errorList makes get(0) throw, which is caught here as null.
                        val parsedJsonApiError = try {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                    .fromJson(errorValue)
                                    ?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        // The first non-null message wins, in the order shown. A parsed empty
                        // string still counts as non-null and stops the chain. The HTTP status
                        // code is kept whichever message is chosen.
                        Result.Failure(
                                parsedError
                                        ?: parsedDynamicError
                                        ?: parsedDynamicErrorSingle
                                        ?: parsedJsonApiError
                                        ?: "Internal Server Error",
                                response.code()
                        )
                    }
                }
            } catch (e: UnknownHostException) {
                // Exceptions from await map to fixed message and code pairs instead of the HTTP
                // code.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is turned into a failure rather than rethrown, so the postValue
                // below still runs for a cancelled request.
                Result.Failure("", 204)
            } catch (e: Exception) {
                // ProtocolException is checked here because the earlier specific catches do not
                // match it.
                when (e) {
                    is ProtocolException -> Result.Failure("No data found", 204)
                    else -> Result.Failure("No data found", 500)
                }
            }

            // postValue can be called from the coroutine's thread; LiveData delivers the value on
            // the main thread. On success the ServerResponse wrapper is removed, so observers
            // receive its data field, or the raw body otherwise.
            driverListLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body.let { if (it is ServerResponse<*>) it.data else it })
            }))
        }
    }

    /**
     * Creates the LiveData lazily, so repeated calls return the same instance. Call this before
     * getDriverList so the result has somewhere to be posted.
     */
    fun getDriverListStatus(): LiveData<Event<ResultState>> {
        if (!::driverListLiveData.isInitialized) {
            driverListLiveData = MutableLiveData()
        }
        return driverListLiveData
    }

    /**
     * Sends the assignment request for the workshop. It maps the response the same way
     * getDriverList does, but posts the result to assignDriverLiveData.
     */
    fun assignDriver(workshopId: String, params: AssignDriverRequest) {
        launch {
            val deferred = apiRepo.assignDriver(workshopId, params)
            val result = try {
                val response = deferred.await()
                when {
                    response.isSuccessful -> {
                        if (response.body() is ServerResponse<*>) {
                            val serverResponse = response.body() as ServerResponse<*>
                            when {
                                // As with the driver list, a successful HTTP response whose
                                // ServerResponse status is false becomes Failure("", 2).
                                serverResponse.status -> Result.Success(response.body(), response.code())
                                else -> Result.Failure("", 2)
                            }
                        } else {
                            Result.Success(
                                    response.body(),
                                    response.code()
                            )
                        }
                    }
                    else -> {
                        // Consumed once here; the parsers below share this string.
                        val errorValue = response.errorBody()?.source()?.readUtf8()
                        val moshi = Moshi.Builder().build()

                        // Each error format is tried on its own; a parse failure just yields null
                        val parsedError = try {
                            moshi.adapter(DefaultErrorResponse::class.java)
                                    .fromJson(errorValue ?: "{}")
                                    ?.message
                        } catch (e: Exception) {
                            null
                        }

                        val parsedDynamicError = try {
                            moshi.adapter(DynamicErrorResponse::class.java)
                                    .fromJson(errorValue)!!
                                    .errors.values.flatten().joinToString(", ")
                        } catch (e: Exception) {
                            null
                        }

                        val parsedDynamicErrorSingle = try {
                            moshi.adapter(SingleErrorResponse::class.java)
                                    .fromJson(errorValue)!!
                                    .error
                        } catch (e: Exception) {
                            null
                        }

                        val parsedJsonApiError = try {
                            moshi.adapter(JsonApiErrorResponse::class.java)
                                    .fromJson(errorValue)
                                    ?.errorList?.get(0)?.message
                        } catch (e: Exception) {
                            null
                        }

                        // Same precedence as the driver list: default message, then joined dynamic
                        // errors, then the single error, then the first JSON:API error message,
                        // then the fixed fallback.
                        Result.Failure(
                                parsedError
                                        ?: parsedDynamicError
                                        ?: parsedDynamicErrorSingle
                                        ?: parsedJsonApiError
                                        ?: "Internal Server Error",
                                response.code()
                        )
                    }
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is reported as a failure with an empty message, so observers still
                // get an Event.
                Result.Failure("", 204)
            } catch (e: Exception) {
                when (e) {
                    is ProtocolException -> Result.Failure("No data found", 204)
                    else -> Result.Failure("No data found", 500)
                }
            }

            // Only the assignment LiveData receives this, so the two requests' outcomes never mix.
            assignDriverLiveData.postValue(Event(when (result) {
                is Result.Failure -> ResultState.Failure(result.errorMessage, result.code)
                is Result.Success -> ResultState.Success(result.body.let { if (it is ServerResponse<*>) it.data else it })
            }))
        }
    }

    /**
     * Must be called before assignDriver, since that method posts to this lazily created field.
     */
    fun getAssignDriverStatus(): LiveData<Event<ResultState>> {
        if (!::assignDriverLiveData.isInitialized) {
            assignDriverLiveData = MutableLiveData()
        }
        return assignDriverLiveData
    }
}
