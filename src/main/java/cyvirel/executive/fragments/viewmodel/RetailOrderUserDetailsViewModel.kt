/*
 * Fetches the users linked to a car and saves a user together with a car through the API
 * repository, then reports each outcome to observers. Both action methods run the same steps
 * inside launch: await the deferred response and turn it into a Result. That Result becomes a
 * ResultState, wrapped in an Event and posted to that action's own LiveData. Each LiveData is a
 * lateinit field created only by its matching no-argument getter. That getter must therefore run
 * before its action method posts, or the post throws UninitializedPropertyAccessException.
 */
package cyvirel.executive.fragments.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import cyvirel.garage.api.APIRepository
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

class RetailOrderUserDetailsViewModel(app: Application, apiRepo: APIRepository) :
    BaseViewModel(app, apiRepo) {

    // Variables
    private lateinit var userDetailsByCarIdLiveData: MutableLiveData<Event<ResultState>>
    /**
     * Same lazy contract as the car-user field: only the no-argument saveUserAndCar() getter
     * creates this.
     */
    private lateinit var saveUserAndCarLiveData: MutableLiveData<Event<ResultState>>

    fun getCarUserList(carId: String?) {
        launch {
            // A null carId is still sent to the server, as an empty string, rather than skipping
            // the request.
            val deferred = apiRepo.getCarUserList(carId ?: "")
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        // A 2xx response whose ServerResponse status is false is still treated as
                        // a failure.
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // Code 2 with an empty message marks a server-side rejection inside a
                            // successful HTTP reply, so it cannot be mistaken for an HTTP status.
                            Result.Failure("", 2)
                        }
                    } else {
                        // Bodies that are not a ServerResponse count as success, but the later as?
                        // cast turns them into ResultState.Success(null).
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    // The error body is read once here and may be null; every parser below reuses
                    // this one string.
                    val errorJson = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val defaultMessage = try {
                        // Only this parser replaces a null body with "{}". For the others, any
                        // exception, including from !!, is caught and leaves that message null.
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(errorJson ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicMessage = try {
                        // Every field's messages are joined, so {"name":["required"],"phone":["too
                        // short","invalid"]} gives "required, too short, invalid".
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
                        // Only the first entry of the error list supplies the message.
                        moshi.adapter(JsonApiErrorResponse::class.java).fromJson(errorJson)
                            ?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // First error format that parses wins
                    val message = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                    ?: "Internal Server Error"
                    // The real HTTP status is kept alongside whichever message was chosen.
                    Result.Failure(message, response.code())
                }
            } catch (e: UnknownHostException) {
                // Transport failures get fixed codes: 101 when the host cannot be resolved, 500 on
                // timeout.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                // Cancellation is reported as a failure with code 204 and no message, instead of
                // being rethrown.
                Result.Failure("", 204)
            } catch (e: Exception) {
                if (e is ProtocolException) {
                    // Any other exception becomes "No data found", with 204 for a
                    // ProtocolException and 500 otherwise.
                    Result.Failure("No data found", 204)
                } else {
                    Result.Failure("No data found", 500)
                }
            }
            // postValue is used so this works from any thread. Success exposes only the data of a
            // ServerResponse body, and Failure carries the message and code unchanged.
            userDetailsByCarIdLiveData.postValue(
                Event(
                    when (result) {
                        is cyvirel.garage.network.Result.Success -> ResultState.Success(
                            (result.body as? ServerResponse<*>)?.data
                        )
                        is cyvirel.garage.network.Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    }
                )
            )
        }
    }

    /**
     * The params map is passed to the repository as given. The response goes through the same
     * steps as getCarUserList(carId), with identical codes and messages.
     */
    fun saveUserAndCar(params:HashMap<String,Any>) {
        launch {
            val deferred = apiRepo.saveUserAndCar(params)
            val result = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status) {
                            Result.Success(response.body(), response.code())
                        } else {
                            // Same status-false case as above: empty message, code 2.
                            Result.Failure("", 2)
                        }
                    } else {
                        Result.Success(response.body(), response.code())
                    }
                } else {
                    val errorJson = response.errorBody()?.source()?.readUtf8()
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
                    // First error format that parses wins
                    val message = defaultMessage ?: dynamicMessage ?: singleMessage ?: jsonApiMessage
                    ?: "Internal Server Error"
                    Result.Failure(message, response.code())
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
            // This throws if saveUserAndCar() was never called to create the LiveData before this
            // coroutine finishes.
            saveUserAndCarLiveData.postValue(
                Event(
                    when (result) {
                        is cyvirel.garage.network.Result.Success -> ResultState.Success(
                            (result.body as? ServerResponse<*>)?.data
                        )
                        is cyvirel.garage.network.Result.Failure -> ResultState.Failure(
                            result.errorMessage,
                            result.code
                        )
                    }
                )
            )
        }
    }


    // Getters
    fun getCarUserList(): LiveData<Event<ResultState>> {
        // The LiveData is created on first request. Later calls return the same instance, so every
        // observer sees every posted Event.
        if (!::userDetailsByCarIdLiveData.isInitialized) {
            userDetailsByCarIdLiveData = MutableLiveData()
        }
        return userDetailsByCarIdLiveData
    }

    /**
     * Same lazy creation for the save result, and it must happen before saveUserAndCar(params)
     * posts.
     */
    fun saveUserAndCar(): LiveData<Event<ResultState>> {
        if (!::saveUserAndCarLiveData.isInitialized) {
            saveUserAndCarLiveData = MutableLiveData()
        }
        return saveUserAndCarLiveData
    }

}
