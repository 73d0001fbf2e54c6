/*
 * Fetches the business car list for a fleet from the repository and publishes the outcome as a
 * one-shot Event on LiveData. The no-argument getCarList creates that LiveData lazily, so it must
 * be called before getCarList(fleetId). Otherwise the fetch posts to an uninitialized lateinit
 * field and throws. A successful response whose status is true posts its data. Every other outcome
 * becomes a Failure with a message and a numeric code.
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

class BusinessOrderSearchViewModel(app: Application, apiRepo: APIRepository) :
    BaseViewModel(app, apiRepo) {
    /**
     * Shared by the fetch and the accessor, and created only by the no-argument getCarList.
     */
    private lateinit var carListLiveData: MutableLiveData<Event<ResultState>>

    fun getCarList(fleetId: Int) {
        launch {
            val deferred = apiRepo.getBusinessCar(fleetId)
            val deferredResult = try {
                val response = deferred.await()
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body is ServerResponse<*>) {
                        // A 2xx ServerResponse with a false status becomes a Failure with an empty
                        // message and code 2.
                        if (body.status)
                            Result.Success(response.body(), response.code())
                        else
                            Result.Failure("", 2)
                    } else
                        Result.Failure("No data found", response.code())
                } else {
                    // The error body is read once into a string, and each parser below works on
                    // that same string.
                    val error = response.errorBody()?.source()?.readUtf8()
                    val moshi = Moshi.Builder().build()
                    val message = try {
                        moshi.adapter(DefaultErrorResponse::class.java).fromJson(error ?: "{}")?.message
                    } catch (e: Exception) {
                        null
                    }

                    val message2 = try {
                        val errorObj = moshi.adapter(DynamicErrorResponse::class.java).fromJson(error)
                        errorObj!!.errors.values.flatten().joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }

                    val message3 = try {
                        moshi.adapter(SingleErrorResponse::class.java).fromJson(error)!!.error
                    } catch (e: Exception) {
                        null
                    }

                    val message4 = try {
                        val errorObj =
                            moshi.adapter(JsonApiErrorResponse::class.java).fromJson(error)
                        errorObj?.errorList?.get(0)?.message
                    } catch (e: Exception) {
                        null
                    }

                    // The first message that is not null wins: DefaultErrorResponse's message,
                    // then every DynamicErrorResponse error joined with ", " (two errors "a" and
                    // "b" give "a, b"), then SingleErrorResponse's error, then the first JSON:API
                    // error. A parser that throws falls through to the next one.
                    val finalMessage =
                        message ?: message2 ?: message3 ?: message4 ?: "Internal Server Error"
                    Result.Failure(finalMessage, response.code())
                }
            } catch (e: UnknownHostException) {
                // Connection failures map to fixed codes: unknown host gives 101, a timeout gives
                // 500, and cancellation gives 204 with an empty message.
                Result.Failure("Failed to connect to server", 101)
            } catch (e: SocketTimeoutException) {
                Result.Failure("Timeout", 500)
            } catch (e: CancellationException) {
                Result.Failure("", 204)
            } catch (e: Exception) {
                // A ProtocolException gives 204, and any other exception gives 500.
                when (e) {
                    is ProtocolException -> Result.Failure("No data found", 204)
                    else -> Result.Failure("No data found", 500)
                }
            }
            carListLiveData.postValue(when (deferredResult) {
                is Result.Failure -> Event(ResultState.Failure(deferredResult.errorMessage, deferredResult.code))
                is Result.Success -> {
                    // This cast holds because a Success is built only when the body is a
                    // ServerResponse.
                    val responseObj = deferredResult.body as ServerResponse<*>
                    Event(ResultState.Success(responseObj.data))
                }
            })
        }
    }

    fun getCarList(): LiveData<Event<ResultState>> {
        if (!::carListLiveData.isInitialized)
            carListLiveData = MutableLiveData()
        return carListLiveData
    }

}
