/*
 * Fetches retail cars filtered by a registration number and publishes the outcome as a one-shot
 * event. getRegNoList launches a coroutine through the inherited launch and awaits the
 * repository's deferred call. It turns the HTTP response, or any thrown exception, into a Result,
 * maps that to a ResultState and posts it to a lazily created MutableLiveData. regNoList must be
 * read before a fetch finishes, because posting to the lateinit field before it is created throws.
 */
package cyvirel.garage.fragments.viewmodel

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

class RegistrationNoFilterViewModel(app: Application, apiRepo: APIRepository) :
    BaseViewModel(app, apiRepo) {
    /**
     * Only the regNoList getter creates this; getRegNoList posts to it without checking.
     */
    private lateinit var regNoListLiveData: MutableLiveData<Event<ResultState>>
    suspend fun getRegNoList(regNo: String?, withOrder: Int?) {
        launch {
            // A null regNo is sent as an empty string, while withOrder is passed through even when
            // null.
            val deferredCall = apiRepo.getRetailCar(regNo ?: "", withOrder)
            val fetchedData: Result<Any> = try {
                val response = deferredCall.await()
                if (response.isSuccessful) {
                    // A ServerResponse body succeeds only when its status flag is true; a false
                    // flag becomes Failure("", 2). A body of any other type succeeds as is.
                    if (response.body() is ServerResponse<*>) {
                        if ((response.body() as ServerResponse<*>).status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Success(response.body(), response.code())
                } else {
                    // The error body is read once and the same text is given to all four parsers
                    // below; each parser's exception is caught and becomes null.
                    val errResponse = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val messageAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val dataErrorMessages: String? =
                        try {
                            val dataErrors = messageAdapter.fromJson(errResponse ?: "{}")
                            dataErrors?.message
                        } catch (e: Exception) {
                            null
                        }
                    val fieldsWiseErrorsAdapter =
                        moshi.adapter(DynamicErrorResponse::class.java)
                    val fieldsErrorMessages = try {
                        val fieldsErrors = fieldsWiseErrorsAdapter.fromJson(errResponse)!!
                        fieldsErrors.errors.values.flatten().joinToString(separator = ", ")
                    } catch (e: Exception) {
                        null
                    }
                    val singleErrorMessageAdapter =
                        moshi.adapter(SingleErrorResponse::class.java)
                    val singleField = try {
                        val singleFieldError = singleErrorMessageAdapter.fromJson(errResponse)!!
                        singleFieldError.error
                    } catch (e: Exception) {
                        null
                    }
                    val apiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val apiErrorMessages = try {
                        val apiErrors = apiAdapter.fromJson(errResponse)
                        apiErrors?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }
                    // The first non-null message wins: message, joined field errors, single error,
                    // first JSON:API error, then a fixed fallback. For example,
                    // {"errors":{"regNo":["required","too short"]}} with no message yields
                    // "required, too short".
                    val err = dataErrorMessages ?: (fieldsErrorMessages ?: (singleField
                        ?: (apiErrorMessages ?: "Internal Server Error")))
                    Result.Failure(err, response.code())
                }
            } catch (e: UnknownHostException) {
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                when (e) {
                    is ProtocolException -> Result.Failure("No data found", 204)
                    else -> Result.Failure("No data found", 500)
                }
            }

            // Success carries only the ServerResponse data, so a body of another type posts
            // Success(null); postValue allows posting from a background thread.
            regNoListLiveData.postValue(Event(
                when (fetchedData) {
                    is Result.Failure -> ResultState.Failure(
                        fetchedData.errorMessage,
                        fetchedData.code
                    )
                    is Result.Success -> ResultState.Success(((fetchedData.body as? ServerResponse<*>)?.data))
                }
            ))
        }
    }

    val regNoList: LiveData<Event<ResultState>>
        get() {
            // The field is created on first read, so later reads return the same instance.
            if (!::regNoListLiveData.isInitialized) regNoListLiveData = MutableLiveData()
            return regNoListLiveData
        }
}
